/*
 * A driving licence with fixed ids, no subtype and two pages; only its country and region vary.
 */
package com.bravirex.sdk_components.common.models.clean

import kotlinx.parcelize.Parcelize

@Parcelize
data class DrivingLicense(
    override var country: Country? = null,
    override var region: String? = null
) : Document {
    override val id get() = "driving-license"
    override val typeKey get() = "drivingLicense"
    override val hasSubtype get() = false
    override val pagesCount get() = 2
}
