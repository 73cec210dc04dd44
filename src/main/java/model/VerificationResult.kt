package model

import app.connection.ConnectionError

/**
 * One "verification.input.processed" result as the flow reads it.
 */
data class VerificationResult(
    val id: String?,
    val group: Int,
    val errorMessage: String?,
    val optional: Boolean?,
    val connectionMeta: ConnectionMeta?,
    val connectionError: ConnectionError?
)

/**
 * Which input a result belongs to.
 */
data class ConnectionMeta(val inputId: String?)
