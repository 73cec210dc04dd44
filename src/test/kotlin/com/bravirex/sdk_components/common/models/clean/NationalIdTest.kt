/*
 * Checks that NationalId.serialize writes its metadata as a countryCode JSON object only when a
 * code is set, and returns null both for a null code and for missing metadata.
 */
package com.bravirex.sdk_components.common.models.clean

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NationalIdTest {

    @Test
    fun metadataIsSentOnlyWhenItNamesACountry() {
        assertEquals("""{"countryCode":"MX"}""", NationalId(metadata = DocMetadata("MX")).serialize())
        assertNull(NationalId(metadata = DocMetadata(null)).serialize())
        assertNull(NationalId().serialize())
    }
}
