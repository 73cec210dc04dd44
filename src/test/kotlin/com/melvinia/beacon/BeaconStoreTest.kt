/*
 * Checks BeaconPreferences, the BeaconStore that BeaconKoin provides, which keeps its values in
 * the SharedPreferences that prefs reads. Most checks write through one instance and read through
 * a new BeaconPreferences on the same preferences, so a value passes only if it was written there
 * and not just held in memory. Together the tests pin the store's rules: which inputs are trimmed
 * or dropped, which identity or beacon changes reset which state, what clearAll renews, and when a
 * cached config is discarded. BeaconKoin is stopped after every test, so each test starts a new
 * container.
 */
package com.melvinia.beacon

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DocsConfigApi
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import datastore.BeaconStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import selvorio.BeaconPreferences
import stubs.ChatStub

@RunWith(RobolectricTestRunner::class)
class BeaconStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so each use asks the context for the preferences under this name again.
     */
    private val prefs get() = context.getSharedPreferences("com.melvinia.beacon.prefs", Context.MODE_PRIVATE)
    /**
     * Messaging starts enabled here, so the override applied in the first test has a change to
     * show.
     */
    private val config = BeaconConfigApi(companyName = "Acme", docsEnabled = true, messagingEnabled = true, docsConfig = DocsConfigApi("https://docs.acme.test/"))

    @After
    fun tearDown() = BeaconKoin.stop()

    @Test
    fun identifiesTheCustomerAndKeepsTheBeaconStateInTheModulesStore() {
        BeaconKoin.start(context)
        // The cast holds only while BeaconKoin binds BeaconStore to BeaconPreferences; getting the
        // same instance twice shows that it is shared.
        val store = BeaconKoin.koin.get<BeaconStore>() as BeaconPreferences
        assertSame(store, BeaconKoin.koin.get<BeaconStore>())

        store.setIdentity("jane@example.com", "Jane Doe")
        store.setSpecialUserAttributes("Acme", "CTO", "https://cdn.acme.test/jane.png")
        store.setUserAttributes(mapOf("plan" to "pro"))
        // Keys are trimmed and an entry with a blank value is dropped, so only page to pricing
        // survives the read-back below.
        store.setSessionAttributes(mapOf(" page " to "pricing", "empty" to " "))
        store.setSignature("sig-1")
        store.setPushToken("push-1")
        store.setPushTokenRegistered(true)
        store.setBeaconId("beacon-1")
        store.setAgents(listOf(BeaconAgent("agent-1", "Ada")))
        store.setConfig(config)
        store.setConfigOverrides(BeaconConfigOverrides(messagingEnabled = false))

        // a restart reads the same values back from the preferences
        val again = BeaconPreferences(prefs)
        assertEquals(BeaconUser("jane@example.com", "Jane Doe", "Acme", "CTO", "https://cdn.acme.test/jane.png", mapOf("plan" to "pro")), again.getBeaconUser())
        assertFalse(again.isVisitor())
        // A stored email makes the store treat the user as an identified customer and not as a
        // visitor.
        assertTrue(again.shouldIdentifyCustomer())
        assertEquals(mapOf("page" to "pricing"), again.sessionAttributes)
        assertEquals("sig-1", again.getSignature())
        assertEquals("push-1", again.pushToken)
        assertTrue(again.isPushTokenRegistered())
        assertEquals(listOf(BeaconAgent("agent-1", "Ada")), again.getAgents())
        // getConfig applies the overrides to the stored config, so here it differs from config
        // only in messagingEnabled.
        assertEquals(config.copy(messagingEnabled = false), again.getConfig())
        assertFalse(again.isMessagingConfigEnabled())
        assertEquals("https://docs.acme.test/", again.getDocsBaseUrl())
        assertEquals("Acme", again.getCompanyName())

        // another email drops the signature of the previous one
        again.setIdentity("john@example.com", "John")
        // A different email clears the previous signature, which then reads as an empty string,
        // not null.
        assertEquals("", again.getSignature())

        // the same beacon keeps its state; another one resets agents and config
        again.setBeaconId("beacon-1")
        // Setting the same beacon id again keeps the stored agents.
        assertEquals(1, again.getAgents().size)
        again.setBeaconId("beacon-2")
        assertEquals(emptyList<BeaconAgent>(), again.getAgents())
        // A different beacon id empties the agents and replaces the stored config with
        // invalidBeacon.
        assertEquals(invalidBeacon, again.getStoredConfig())

        // Kept so the check below can show that clearAll issues a new, non-empty install id.
        val installId = again.getInstallId()
        again.clearAll()
        // clearAll leaves every user field null and the attribute map empty, which turns the user
        // back into a visitor.
        assertEquals(BeaconUser(null, null, null, null, null, emptyMap()), again.getBeaconUser())
        assertTrue(again.isVisitor())
        assertEquals(emptyMap<String, String>(), again.sessionAttributes)
        assertEquals("", again.getSignature())
        assertFalse(again.isPushTokenRegistered())
        assertTrue(again.getInstallId()!!.isNotEmpty() && again.getInstallId() != installId)
    }

    @Test
    fun theChatStartsForTheCustomerTheStoreIdentifies() {
        // The stub serves the chat for this test only and is stopped in finally whether or not the
        // test passes.
        val stub = ChatStub().start().applySettings()
        try {
            BeaconKoin.start(context)
            BeaconKoin.koin.get<BeaconStore>().setIdentity("ann@example.com", "Ann")
            val chat = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.intent(context)).setup()
            // The chat is created asynchronously after the activity starts, so the test waits
            // until the server has one.
            ChatSession.await("chat started") { stub.chats.isNotEmpty() }
            // The single chat carries the email and name set on the store before the activity
            // opened.
            assertEquals("ann@example.com" to "Ann", stub.chats.values.single().let { it.email to it.customerName })
            // Takes the activity through pause, stop and destroy before the stub is stopped.
            chat.pause().stop().destroy()
        } finally {
            stub.stop()
        }
    }

    @Test
    fun dropsTheCachedConfigAfterAnSdkUpgrade() {
        BeaconPreferences(prefs).setConfig(config)
        // the preferences as an older SDK left them
        prefs.edit().putString("com.melvinia.beacon.SDK_VERSION", "4.0.0").commit()

        // A stored SDK version that differs from the running one makes getStoredConfig return
        // invalidBeacon and not the cached config.
        assertEquals(invalidBeacon, BeaconPreferences(prefs).getStoredConfig())
    }

    @Test
    fun keepsTheCachedConfigWhenTheSdkVersionIsTheSame() {
        BeaconPreferences(prefs).setConfig(config)

        // A config written and read under the same SDK version comes back unchanged.
        assertEquals(config, BeaconPreferences(prefs).getStoredConfig())
    }

    @Test
    fun savesOnlyAValidEmailAndARemovesItWhenBlank() {
        val store = BeaconPreferences(prefs)
        store.setEmail("jane@example.com")
        // Text that is not shaped as an email is ignored, so the last valid email stays in place.
        store.setEmail("not an email")
        assertEquals("jane@example.com", store.getEmail())
        store.setEmail("jane@")
        assertEquals("jane@example.com", store.getEmail())
        // A blank value removes the email, so getEmail then returns null.
        store.setEmail(" ")
        assertNull(store.getEmail())
        assertFalse(store.hasEmail())
    }

    @Test
    fun keepsOnlyAnAbsoluteWebAvatarUrl() {
        val store = BeaconPreferences(prefs)
        // The company is trimmed and a blank job title is stored as null.
        store.setSpecialUserAttributes(" Acme ", " ", "https://cdn.acme.test/a.png")
        assertEquals("Acme", store.company)
        assertNull(store.jobTitle)
        assertEquals("https://cdn.acme.test/a.png", store.avatar)

        // A non-web scheme, a relative path, a URL without a host and plain text each clear the
        // avatar, even though one was set before.
        for (bad in listOf("ftp://cdn.acme.test/a.png", "/a.png", "javascript:alert(1)", "https://", "not a url")) {
            store.setSpecialUserAttributes("Acme", "CTO", bad)
            assertNull(bad, store.avatar)
        }
    }
}
