package com.melvinia.beacon.internal.domain.model

/** A file picked for a reply could not be read or uploaded. */
class AttachmentUploadException(message: String, cause: Throwable? = null) : Exception(message, cause)
