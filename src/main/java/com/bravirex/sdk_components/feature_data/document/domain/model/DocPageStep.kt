package com.bravirex.sdk_components.feature_data.document.domain.model

import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Document
import kotlinx.parcelize.Parcelize

/**
 * A captured page on its way to upload: the page, the flow's document group, the image the preview
 * shows (filePath) and the file that is uploaded (originalFilePath).
 */
@Parcelize
data class DocPageStep<T : Document>(
    val docPage: DocPage<T>,
    val documentGroup: Int,
    val filePath: String,
    val originalFilePath: String,
) : android.os.Parcelable
