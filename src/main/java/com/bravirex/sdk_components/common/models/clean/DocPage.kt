/*
 * Names one page of a document, with pages counted from 1. For a two-page licence, page 1 has a
 * next page and page 2 does not.
 */
package com.bravirex.sdk_components.common.models.clean

import kotlinx.parcelize.Parcelize

/**
 * One page of a document to capture; page 1 is the front side.
 */
@Parcelize
data class DocPage<T : Document>(val document: T, val page: Int) : android.os.Parcelable {
    val isFrontSide get() = page == 1
    val hasNextPage get() = page < document.pagesCount
    val isSkippable get() = (document as? CustomDoc)?.isOptional == true
}
