/*
 * Persists the Beacon user identity, session data, push token, forms, agents and remote config in
 * one SharedPreferences instance, as the BeaconStore implementation. Plain values are stored as
 * strings or booleans. Maps, lists, forms and config are written as JSON through
 * JsonCodecHolder.parser and decoded again on every read; blank text or a null decode falls back
 * to an empty or invalid default. Construction makes sure an install id exists and compares the
 * stored SDK version with the current one before recording the current one. Profile setters also
 * set the should-identify flag.
 */
package selvorio

import android.content.SharedPreferences
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.ChatConfigApi
import com.melvinia.beacon.internal.core.model.ContactFormConfigApi
import com.melvinia.beacon.internal.core.model.SdkVersion
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.model.BeaconConfigOverrides
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.model.EMPTY_PREFILLED_FORM
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.SerializableSuggestedArticle
import com.melvinia.beacon.model.emptyBeaconConfigOverrides
import datastore.BeaconStore
import ids.UuidIdGenerator
import json.JsonParser
import logging.Logger
import util.EmailValidator
import util.PrefsReader

class BeaconPreferences(
    private val prefs: SharedPreferences,
    private val sessionAttributeMapCleaner: SessionAttributeCleaner = SessionAttributeCleaner(),
    private val userSpecialAttributesValidator: UserAttributesValidator = UserAttributesValidator(
        UserAttributeRules.defaults()
    ),
    private val sdkUpgradeCallback: SdkUpgradeCallback = ClearConfigOnUpgrade(),
    private val parser: JsonParser = JsonCodecHolder.parser,
    private val uuidIdGenerator: UuidIdGenerator = UuidIdGenerator()
) : BeaconStore {
    /**
     * Runs on every construction against whatever is already stored. A fresh store therefore gets
     * a new install id and is checked against the default stored version.
     */
    init {
        ensureInstallId()
        checkSdkUpgrade()
    }

    /**
     * Only ever sets the flag to true; within this class, only a caller of
     * setShouldIdentifyCustomer(false) clears it.
     */
    private fun requestIdentify() {
        setShouldIdentifyCustomer(true)
    }

    private fun saveSdkVersion(value: SdkVersion) {
        prefs.edit()
            .putString(KEY_SDK_VERSION, value.value)
            .apply()
    }

    /**
     * Shared by the name, company, job title, avatar, user attribute and valid email writes, so
     * each of them also requests identification. The write uses apply, so later reads through the
     * same prefs see it at once while the disk write happens asynchronously. A null value removes
     * the key.
     */
    private fun saveStringAndRefresh(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
        requestIdentify()
    }

    /**
     * When no version was ever stored, SdkVersion.DEFAULT is returned, so a first install is
     * compared as if it came from that default.
     */
    private fun readSdkVersion(): SdkVersion {
        return SdkVersion(PrefsReader.getString(prefs, KEY_SDK_VERSION, SdkVersion.DEFAULT.value))
    }

    private fun checkSdkUpgrade() {
        // The running SDK version is this literal; a stored value different from it is what the
        // check below compares against.
        val currentSdkVersion = SdkVersion("4.1.0")
        val storedVersion = readSdkVersion()

        // SdkVersionCheck decides whether this pair counts as an upgrade, and the callback runs
        // only in that case. The callback receives this store and may rewrite config.
        SdkVersionCheck.instance.check(storedVersion, currentSdkVersion) {
            sdkUpgradeCallback.onSdkUpgrade(this)
        }

        // Saved after the check whatever its outcome, so the next construction compares the
        // current version against itself.
        saveSdkVersion(currentSdkVersion)
    }

    /**
     * Called only from setBeaconId, so agents and config saved for a previous beacon are not
     * reused for a new one.
     */
    private fun resetBeaconState() {
        setAgents(emptyList())
        setConfig(invalidBeacon)
    }

    // -- Beacon Store interface implementation --
    override var name: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) {
            saveStringAndRefresh(KEY_NAME, value)
        }

    val company: String?
        get() = prefs.getString(KEY_COMPANY, null)


    fun setCompany(value: String?) {
        saveStringAndRefresh(KEY_COMPANY, value)
    }

    val jobTitle: String?
        get() = prefs.getString(KEY_JOB_TITLE, null)

    fun setJobTitle(value: String?) {
        saveStringAndRefresh(KEY_JOB_TITLE, value)
    }

    val avatar: String?
        get() = prefs.getString(KEY_AVATAR, null)

    fun setAvatar(value: String?) {
        saveStringAndRefresh(KEY_AVATAR, value)
    }

    /**
     * Decodes the stored JSON map on each access. A missing or blank value, or JSON that decodes
     * to null, yields an empty map. toMap returns a new read-only map rather than the decoded
     * instance.
     */
    val userAttributes: Map<String, String>
        get() {
            val raw = PrefsReader.getString(prefs, KEY_USER_ATTRIBUTES)
            val attributes = if (!raw.isNullOrBlank()) {
                JsonCodecHolder.parser.adapter<Map<String, String>>(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                ).fromJson(raw) ?: emptyMap()
            } else emptyMap()

            return attributes.toMap()
        }

    /**
     * Replaces the whole stored map rather than merging into it. Unlike session attributes, the
     * map is not cleaned, and the write requests identification.
     */
    fun setUserAttributes(value: Map<String, String>) {
        val raw = JsonCodecHolder.parser.adapter<Map<String, String>>(
            Map::class.java,
            String::class.java,
            String::class.java
        ).toJson(value)
        saveStringAndRefresh(KEY_USER_ATTRIBUTES, raw)
    }

    /**
     * Builds the user from separate keys on every call, so each call reads prefs again and decodes
     * the attribute JSON again.
     */
    override fun getBeaconUser(): BeaconUser {
        return BeaconUser(
            email = getEmail(),
            name = name,
            company = company,
            jobTitle = jobTitle,
            avatarUrl = avatar,
            customAttributes = userAttributes
        )
    }

    override val sessionAttributes: Map<String, String>
        get() {
            val raw = PrefsReader.getString(prefs, KEY_SESSION_ATTRIBUTES)
            val attributes = if (!raw.isNullOrBlank()) {
                JsonCodecHolder.parser.adapter<Map<String, String>>(
                    Map::class.java,
                    String::class.java,
                    String::class.java
                ).fromJson(raw) ?: emptyMap()
            } else emptyMap()

            return attributes.toMap()
        }

    /**
     * Passes the map through the cleaner before storing it. This write goes straight to prefs, so
     * it does not request identification.
     */
    fun setSessionAttributes(value: Map<String, String>) {
        val cleaned = sessionAttributeMapCleaner.clean(value)
        val raw = JsonCodecHolder.parser.adapter<Map<String, String>>(
            Map::class.java,
            String::class.java,
            String::class.java
        ).toJson(cleaned)
        prefs.edit().putString(KEY_SESSION_ATTRIBUTES, raw).apply()
    }

    /**
     * Stores an empty JSON map rather than removing the key; reads still yield an empty map.
     */
    override fun clearSessionAttributes() {
        setSessionAttributes(HashMap())
    }

    override val pushToken: String?
        get() = PrefsReader.getString(prefs, KEY_PUSH_TOKEN)

    override fun setPushToken(value: String) {
        prefs.edit().putString(KEY_PUSH_TOKEN, value).apply()
    }

    override fun isPushTokenRegistered(): Boolean {
        return prefs.getBoolean(KEY_PUSH_TOKEN_REGISTERED, false)
    }

    override fun setPushTokenRegistered(value: Boolean) {
        prefs.edit().putBoolean(KEY_PUSH_TOKEN_REGISTERED, value).apply()
    }

    override fun getSignature(): String? {
        return PrefsReader.getString(prefs, KEY_SIGNATURE)
    }

    override fun setSignature(value: String) {
        prefs.edit().putString(KEY_SIGNATURE, value).apply()
    }

    override fun getEmail(): String? {
        return PrefsReader.getString(prefs, KEY_EMAIL)
    }

    /**
     * Applies three rules in order. A blank value removes the email and does not request
     * identification. A valid value is saved and requests identification. An invalid non-blank
     * value is only logged, and any previous email is kept.
     */
    override fun setEmail(value: String) {
        if (value.isBlank()) {
            prefs.edit().remove(KEY_EMAIL).apply()
            Logger.info("Email is empty/blank so removing")
        } else if (EmailValidator.isValid(value)) {
            saveStringAndRefresh(KEY_EMAIL, value)
        } else {
            Logger.info("Email: $value *not* saved as was invalid")
        }
    }

    /**
     * Resets user, session, push and form data, marks the user as a visitor and blanks the install
     * id. ensureInstallId runs last, so a new UUID replaces the blanked id. Name, company, job
     * title, avatar and user attributes go through saveStringAndRefresh, so the should-identify
     * flag ends up true. Beacon id, app id, config, overrides, agents and the logs flag are left
     * as they were.
     */
    override fun clearAll() {
        setEmail("")
        setSignature("")
        name = null
        setCompany(null)
        setJobTitle(null)
        setAvatar(null)
        setUserAttributes(HashMap())
        clearSessionAttributes()
        setPushToken("")
        setPushTokenRegistered(false)

        setPrefillForm(EMPTY_PREFILLED_FORM)
        setContactFormDraft(EMPTY_PREFILLED_FORM)

        setVisitor(true)

        setInstallId("")
        setHasPreviousConversations(false)

        ensureInstallId()
    }

    /**
     * Name and email are wiped only for a visitor when the developer invoked the reset; identified
     * users keep theirs. Setting the name to an empty string also requests identification. The
     * contact form draft is cleared in every case.
     */
    override fun resetIdentity(invokedByDeveloper: Boolean) {
        if (isVisitor() && invokedByDeveloper) {
            name = ""
            setEmail("")
        }

        setContactFormDraft(EMPTY_PREFILLED_FORM)
    }

    /**
     * Reads the overrides alone, not the merged config.
     */
    override fun isEnablePreviousMessages(): Boolean {
        return getConfigOverrides().enablePreviousMessages
    }

    override fun getDocsBaseUrl(): String {
        return getConfig().docsConfig.baseDocsUrl
    }

    /**
     * Defaults to true when never written, so a fresh store treats the user as a visitor until
     * setIdentity runs.
     */
    override fun isVisitor(): Boolean {
        return prefs.getBoolean(KEY_VISITOR, true)
    }

    fun setVisitor(value: Boolean) {
        prefs.edit().putBoolean(KEY_VISITOR, value).apply()
    }

    override fun hasEmail(): Boolean {
        return !getEmail().isNullOrEmpty()
    }

    /**
     * A null override means no override was given, so messaging counts as enabled.
     */
    override fun isMessagingEnabled(): Boolean {
        return getConfigOverrides().messagingEnabled ?: true
    }

    override fun isDocsEnabled(): Boolean {
        return getConfig().docsEnabled
    }

    /**
     * Reads the merged config, so an override can change the stored value seen here.
     */
    override fun isMessagingConfigEnabled(): Boolean {
        return getConfig().messagingEnabled
    }

    override fun isLogsEnabled(): Boolean {
        return prefs.getBoolean(KEY_LOGS_ENABLED, false)
    }

    override fun setLogsEnabled(value: Boolean) {
        prefs.edit().putBoolean(KEY_LOGS_ENABLED, value).apply()
    }

    fun setAppId(value: String) {
        prefs.edit().putString(KEY_APP_ID, value).apply()
    }

    override fun getAppId(): String? {
        return PrefsReader.getString(prefs, KEY_APP_ID)
    }

    /**
     * Null and empty are treated alike, which lets clearAll blank the id and then get a fresh
     * UUID.
     */
    fun ensureInstallId() {
        if (getInstallId().orEmpty().isEmpty()) {
            setInstallId(uuidIdGenerator.generate())
        }
    }

    override fun getInstallId(): String? {
        return PrefsReader.getString(prefs, KEY_INSTALL_ID)
    }

    fun setInstallId(value: String) {
        prefs.edit().putString(KEY_INSTALL_ID, value).apply()
    }

    override fun hasPreviousConversations(): Boolean {
        return prefs.getBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, false)
    }

    override fun setHasPreviousConversations(value: Boolean) {
        prefs.edit().putBoolean(KEY_HAS_PREVIOUS_CONVERSATIONS, value).apply()
    }

    override fun getBeaconId(): String? {
        return PrefsReader.getString(prefs, KEY_BEACON_ID)
    }

    /**
     * The old id is read before it is overwritten. Any change, including a first set when no id
     * was stored, drops agents and config. Setting the same id again keeps them.
     */
    override fun setBeaconId(value: String) {
        val previousBeaconId = getBeaconId()
        prefs.edit().putString(KEY_BEACON_ID, value).apply()
        if (previousBeaconId != value) {
            resetBeaconState()
        }
    }

    /**
     * Falls back to EMPTY_PREFILLED_FORM when nothing is stored or the JSON decodes to null.
     */
    override fun getSavedContactFormDraft(): PreFilledForm {
        val raw = PrefsReader.getString(prefs, KEY_SAVED_CONTACT_FORM_DRAFT)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter(PreFilledForm::class.java).fromJson(raw) ?: EMPTY_PREFILLED_FORM
        } else EMPTY_PREFILLED_FORM
    }

    override fun setContactFormDraft(value: PreFilledForm) {
        val json = JsonCodecHolder.parser.adapter(PreFilledForm::class.java).toJson(value)
        prefs.edit().putString(KEY_SAVED_CONTACT_FORM_DRAFT, json).apply()
    }

    /**
     * Defaults to true when the key is absent; this class has no setter for it.
     */
    override fun getShowPrefilledCustomFields(): Boolean {
        return prefs.getBoolean(KEY_SHOW_PREFILLED_CUSTOM_FIELDS, true)
    }

    override fun getPrefillForm(): PreFilledForm {
        val raw = PrefsReader.getString(prefs, KEY_PREFILL_FORM)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter(PreFilledForm::class.java).fromJson(raw) ?: EMPTY_PREFILLED_FORM
        } else EMPTY_PREFILLED_FORM
    }

    fun setPrefillForm(value: PreFilledForm) {
        val json = JsonCodecHolder.parser.adapter(PreFilledForm::class.java).toJson(value)
        prefs.edit().putString(KEY_PREFILL_FORM, json).apply()
    }

    override fun clearPrefillForm() {
        setPrefillForm(EMPTY_PREFILLED_FORM)
    }

    /**
     * Returns an empty list when the key is absent or blank or the JSON decodes to null.
     */
    override fun getSuggestedArticles(): List<SerializableSuggestedArticle> {
        val raw = PrefsReader.getString(prefs, KEY_ARTICLE_SUGGESTIONS_WITH_LINK_SUPPORT_OVERRIDES)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter<List<SerializableSuggestedArticle>>(
                List::class.java, SerializableSuggestedArticle::class.java
            ).fromJson(raw) ?: emptyList()
        } else emptyList()
    }

    override fun shouldIdentifyCustomer(): Boolean {
        return prefs.getBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, false)
    }

    override fun setShouldIdentifyCustomer(value: Boolean) {
        prefs.edit().putBoolean(KEY_SHOULD_IDENTIFY_CUSTOMER, value).apply()
    }

    /**
     * The three values are validated together, and the validator's result for each is stored. Each
     * of the three stores requests identification.
     */
    override fun setSpecialUserAttributes(company: String?, jobTitle: String?, avatarUrl: String?) {
        val result = userSpecialAttributesValidator.validate(company, jobTitle, avatarUrl)

        setCompany(result.validCompany)
        setJobTitle(result.validJobTitle)
        setAvatar(result.validAvatarURL)
    }

    /**
     * Decodes the agent list saved by setAgents; an empty list is returned when nothing usable is
     * stored.
     */
    override fun getAgents(): List<BeaconAgent> {
        val raw = PrefsReader.getString(prefs, KEY_AGENTS)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter<List<BeaconAgent>>(
                List::class.java, BeaconAgent::class.java
            ).fromJson(raw) ?: emptyList()
        } else emptyList()
    }

    override fun setAgents(value: List<BeaconAgent>) {
        val json = JsonCodecHolder.parser.adapter<List<BeaconAgent>>(
            List::class.java,
            BeaconAgent::class.java
        )
            .toJson(value)
        prefs.edit().putString(KEY_AGENTS, json).apply()
    }

    override fun setIdentity(email: String, name: String?) {
        // Visitor is cleared first, whether or not the email below turns out to be valid.
        setVisitor(false)

        // Goes through the name setter, so this also requests identification.
        this.name = name

        // Read before setEmail overwrites it; this old value is what the signature check compares
        // against.
        val previousEmail = getEmail()
        // If the new email is different from the previous and a signature exists, then the signature is removed
        if (previousEmail != email && !getSignature().isNullOrEmpty()) {
            Logger.info("The signature associated with the previous Email: $previousEmail has been removed")
            setSignature("")
        }
        // If the new email is invalid, setEmail keeps the previous one, but the signature may
        // already have been cleared above.
        setEmail(email)
    }

    /**
     * Merges the stored config with the overrides on each call; the chat, contact form and auth
     * type getters all go through this merge.
     */
    override fun getConfig(): BeaconConfigApi {
        return getStoredConfig().withOverrides(getConfigOverrides())
    }

    override fun setConfig(value: BeaconConfigApi) {
        val json = JsonCodecHolder.parser.adapter(BeaconConfigApi::class.java).toJson(value)
        // Uses commit, so the write is synchronous, unlike the apply used by the other setters;
        // the returned boolean is not checked.
        prefs.edit().putString(KEY_CONFIG, json).commit()
    }

    /**
     * Returns the raw stored config without overrides, or invalidBeacon when nothing usable is
     * stored.
     */
    fun getStoredConfig(): BeaconConfigApi {
        val raw = PrefsReader.getString(prefs, KEY_CONFIG)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter(BeaconConfigApi::class.java).fromJson(raw) ?: invalidBeacon
        } else invalidBeacon
    }

    /**
     * Uses the stored config, so overrides cannot change the company name.
     */
    override fun getCompanyName(): String? {
        return getStoredConfig().companyName
    }

    /**
     * Falls back to emptyBeaconConfigOverrides when nothing is stored or the JSON decodes to null.
     */
    fun getConfigOverrides(): BeaconConfigOverrides {
        val raw = PrefsReader.getString(prefs, KEY_CONFIG_OVERRIDES)
        return if (!raw.isNullOrBlank()) {
            JsonCodecHolder.parser.adapter(BeaconConfigOverrides::class.java).fromJson(raw) ?: emptyBeaconConfigOverrides()
        } else emptyBeaconConfigOverrides()
    }

    fun setConfigOverrides(value: BeaconConfigOverrides) {
        val json = JsonCodecHolder.parser.adapter(BeaconConfigOverrides::class.java).toJson(value)
        prefs.edit().putString(KEY_CONFIG_OVERRIDES, json).apply()
    }

    override fun getChatConfig(): ChatConfigApi {
        return getConfig().messaging.chat
    }

    override fun getContactFormConfig(): ContactFormConfigApi {
        return getConfig().messaging.contactForm
    }

    override fun getAuthType(): BeaconAuthType {
        return getConfig().messaging.authType
    }

    /**
     * Preference key names; renaming any of them strands values already saved under the old name.
     */
    companion object {
        private const val KEY_SDK_VERSION = "com.melvinia.beacon.SDK_VERSION"
        private const val KEY_SIGNATURE = "com.melvinia.beacon.SIGNATURE"
        private const val KEY_SAVED_CONTACT_FORM_DRAFT = "com.melvinia.beacon.SAVED_CONTACT_FORM_DRAFT"
        private const val KEY_PUSH_TOKEN_REGISTERED = "com.melvinia.beacon.PUSH_TOKEN_REGISTERED"
        private const val KEY_INSTALL_ID = "com.melvinia.beacon.INSTALL_ID"
        private const val KEY_EMAIL = "com.melvinia.beacon.EMAIL"
        private const val KEY_BEACON_ID = "com.melvinia.beacon.BEACON_ID"
        private const val KEY_SHOULD_IDENTIFY_CUSTOMER = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
        private const val KEY_SHOW_PREFILLED_CUSTOM_FIELDS = "com.melvinia.beacon.SHOW_PREFILLED_CUSTOM_FIELDS"
        private const val KEY_PUSH_TOKEN = "com.melvinia.beacon.PUSH_TOKEN"
        private const val KEY_HAS_PREVIOUS_CONVERSATIONS = "com.melvinia.beacon.HAS_PREVIOUS_CONVERSATIONS"
        private const val KEY_APP_ID = "com.melvinia.beacon.APP_ID"
        private const val KEY_ARTICLE_SUGGESTIONS_WITH_LINK_SUPPORT_OVERRIDES =
            "com.melvinia.beacon.ARTICLE_SUGGESTION_WITH_LINK_SUPPORT_OVERRIDES"
        private const val KEY_AVATAR = "com.melvinia.beacon.AVATAR"
        private const val KEY_CONFIG_OVERRIDES = "com.melvinia.beacon.CONFIG_OVERRIDES"
        private const val KEY_VISITOR = "com.melvinia.beacon.IS_VISITOR"
        private const val KEY_COMPANY = "com.melvinia.beacon.COMPANY"
        private const val KEY_JOB_TITLE = "com.melvinia.beacon.JOB_TITLE"
        private const val KEY_CONFIG = "com.melvinia.beacon.CONFIG"
        private const val KEY_USER_ATTRIBUTES = "com.melvinia.beacon.USER_ATTRIBUTES"
        private const val KEY_NAME = "com.melvinia.beacon.NAME"
        private const val KEY_PREFILL_FORM = "com.melvinia.beacon.PREFILL_FORM"
        private const val KEY_LOGS_ENABLED = "com.melvinia.beacon.LOGS_ENABLED"
        private const val KEY_SESSION_ATTRIBUTES = "com.melvinia.beacon.SESSION_ATTRIBUTES"
        private const val KEY_AGENTS = "com.melvinia.beacon.AGENTS"
    }
}
