/*
 * Pairs a Document with an integer key; equality compares both values.
 */
package app.verification3

import com.bravirex.sdk_components.common.models.clean.Document

internal data class RequiredDocument(val key: Int, val doc: Document)
