/*
 * Makes a new random UUID string on every call, in the hyphenated 36-character form.
 */
package ids

import java.util.UUID

class UuidIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
