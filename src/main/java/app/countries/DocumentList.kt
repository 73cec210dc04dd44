/*
 * Holds a shared, mutable list of Document objects that callers append to and read.
 */
package app.countries

import com.bravirex.sdk_components.common.models.clean.Document

internal class DocumentList {
    val documents = mutableListOf<Document>()
}
