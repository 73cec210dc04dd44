/*
 * Declares, as one object, the persisted state the help-chat module reads and writes. This covers
 * the customer's identity, push-token registration, the server config with its chat and
 * contact-form parts, the agent list, form drafts and prefill values, and flags such as logs and
 * earlier conversations. Storage is left to implementations, and callers see plain getters and
 * setters.
 */
package datastore

import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SerializableSuggestedArticle

/** The help-chat module's persisted identity, config and settings. */
interface BeaconStore {
    /**
     * name is a mutable property while email goes through getter and setter functions. setIdentity
     * sets both in one call, with the name optional.
     */
    var name: String?
    val sessionAttributes: Map<String, String>
    val pushToken: String?

    fun getBeaconUser(): BeaconUser
    fun clearSessionAttributes()
    fun setPushToken(value: String)
    fun isPushTokenRegistered(): Boolean
    /**
     * The token and its registered flag have separate setters, so the two can be changed
     * independently.
     */
    fun setPushTokenRegistered(value: Boolean)
    fun getSignature(): String?
    fun setSignature(value: String)
    fun getEmail(): String?
    fun setEmail(value: String)
    fun hasEmail(): Boolean
    fun clearAll()
    fun resetIdentity(invokedByDeveloper: Boolean)
    fun setIdentity(email: String, name: String?)
    fun isEnablePreviousMessages(): Boolean
    fun getDocsBaseUrl(): String
    fun isVisitor(): Boolean
    /**
     * Messaging has two separate queries here, isMessagingEnabled and isMessagingConfigEnabled,
     * and the interface does not relate them.
     */
    fun isMessagingEnabled(): Boolean
    fun isDocsEnabled(): Boolean
    fun isMessagingConfigEnabled(): Boolean
    fun isLogsEnabled(): Boolean
    fun setLogsEnabled(value: Boolean)
    fun getAppId(): String?
    fun getInstallId(): String?
    fun hasPreviousConversations(): Boolean
    fun setHasPreviousConversations(value: Boolean)
    fun getBeaconId(): String?
    fun setBeaconId(value: String)
    /**
     * The saved contact-form draft and the prefill form are distinct values of the same type. A
     * clear call is declared only for the prefill one.
     */
    fun getSavedContactFormDraft(): PreFilledForm
    fun setContactFormDraft(value: PreFilledForm)
    fun getShowPrefilledCustomFields(): Boolean
    fun getPrefillForm(): PreFilledForm
    fun clearPrefillForm()
    fun getSuggestedArticles(): List<SerializableSuggestedArticle>
    fun shouldIdentifyCustomer(): Boolean
    fun setShouldIdentifyCustomer(value: Boolean)
    fun setSpecialUserAttributes(company: String?, jobTitle: String?, avatarUrl: String?)
    fun getAgents(): List<BeaconAgent>
    fun setAgents(value: List<BeaconAgent>)
    fun getConfig(): BeaconConfigApi
    fun setConfig(value: BeaconConfigApi)
    fun getCompanyName(): String?
    fun getChatConfig(): ChatConfigApi
    fun getContactFormConfig(): ContactFormConfigApi
    fun getAuthType(): BeaconAuthType
}
