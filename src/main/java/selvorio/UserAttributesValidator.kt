/*
 * Validates profile fields from the host. Text fields are trimmed, and empty ones become null. An
 * avatar URL survives only if java.net.URI parses it with an accepted scheme and a host.
 */
package selvorio

/** The customer fields the host sets: which avatar URL schemes are accepted. */
data class UserAttributeRules(val avatarSchemes: Set<String>) {
    companion object {
        /**
         * Scheme checks lowercase the URL's scheme, so rule sets must list schemes in lowercase.
         */
        fun defaults() = UserAttributeRules(setOf("http", "https"))
    }
}

/** The values that passed; a failed one is null. */
data class ValidatedUserAttributes(val validCompany: String?, val validJobTitle: String?, val validAvatarURL: String?)

/** Blank company and job title become null; an avatar must be an absolute URL of an accepted scheme. */
class UserAttributesValidator(private val rules: UserAttributeRules) {
    fun validate(company: String?, jobTitle: String?, avatarUrl: String?) = ValidatedUserAttributes(
        validCompany = company?.trim()?.ifEmpty { null },
        validJobTitle = jobTitle?.trim()?.ifEmpty { null },
        validAvatarURL = avatarUrl?.trim()?.takeIf(::isAvatarUrl)
    )

    private fun isAvatarUrl(url: String): Boolean {
        // Text that URI cannot parse counts as invalid rather than throwing.
        val uri = runCatching { java.net.URI(url) }.getOrNull() ?: return false
        // A relative URL has a null scheme, which is never in the set, so it is rejected.
        return uri.scheme?.lowercase() in rules.avatarSchemes && !uri.host.isNullOrEmpty()
    }
}
