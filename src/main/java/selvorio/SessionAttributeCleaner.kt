/*
 * Filters on the untrimmed entries, then trims keys only. When two keys trim to the same text, the
 * later entry wins.
 */
package selvorio

/** Session attributes are kept with trimmed keys; an entry with a blank key or value is dropped. */
class SessionAttributeCleaner {
    fun clean(attributes: Map<String, String>): Map<String, String> =
        attributes.filter { (key, value) -> key.isNotBlank() && value.isNotBlank() }
            .mapKeys { it.key.trim() }
}
