/*
 * Starting form values, where EMPTY_PREFILLED_FORM holds empty text in every field, never null.
 */
package com.melvinia.beacon.model

/** Values a new-message form starts with (or a saved draft of it). */
data class PreFilledForm(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = ""
)

val EMPTY_PREFILLED_FORM = PreFilledForm()
