/*
 * Checks replaceFlagTags, which replaces each two-letter {CC} tag, in either letter case, with the
 * flag string held in gb or es, and leaves other text alone.
 */
package com.bravirex.sdk_components.feature.voice_liveness

import org.junit.Assert.assertEquals
import org.junit.Test

/** The voice instruction's {CC} tags, shown as flags. */
class FlagTagsTest {
    private val gb = "\uD83C\uDDEC\uD83C\uDDE7"
    private val es = "\uD83C\uDDEA\uD83C\uDDF8"

    @Test
    fun eachTagBecomesItsOwnFlag() {
        assertEquals("in English $gb or Spanish $es", "in English {GB} or Spanish {es}".replaceFlagTags())
    }

    /**
     * The timeout fails the test if a broken tag makes replaceFlagTags loop instead of returning.
     */
    @Test(timeout = 5_000)
    fun anUnmatchedBraceOrAnEmptyTagEndsWithoutError() {
        assertEquals("say {GB", "say {GB".replaceFlagTags())
        assertEquals("say  now", "say {} now".replaceFlagTags())
        // A closing brace with no opening one and a trailing open brace stay as written; only the
        // complete {ES} is replaced.
        assertEquals("a } b $es {", "a } b {ES} {".replaceFlagTags())
    }
}
