/*
 * The shared shape of a submittable document: a fixed id and upload key, a mutable country and
 * region, and defaults for page count, form fields and metadata that implementers override.
 */
package com.bravirex.sdk_components.common.models.clean

import android.os.Parcelable

/**
 * A document the user can submit. id is the flow's document id, typeKey the name sent with an
 * upload.
 */
interface Document : Parcelable {
    val id: String
    val typeKey: String
    val hasSubtype: Boolean
    var country: Country?
    var region: String?

    /**
     * Pages to capture: two sides for driving licences and national IDs, one otherwise.
     */
    val pagesCount: Int get() = 1
    /**
     * isMultiPage is derived from pagesCount, so an override of the count carries over; a count of
     * 2 gives true.
     */
    val isMultiPage: Boolean get() = pagesCount > 1

    /**
     * Extra form fields sent with the upload; null when there are none.
     */
    fun toFieldMap(): Map<String, String>? = null

    /**
     * The document's metadata as JSON text; null when there is none.
     */
    fun serialize(): String? = null
}
