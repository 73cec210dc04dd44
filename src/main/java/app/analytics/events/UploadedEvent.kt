/*
 * Marks the uploaded state and serializes as the JSON string "uploaded".
 */
package app.analytics.events

class UploadedEvent : StateEvent("uploaded")
