package model

/** A file uploaded to the chat server for a reply: its name, where the server keeps it, its type. */
data class Attachment(val fileName: String, val url: String, val mimeType: String? = null)
