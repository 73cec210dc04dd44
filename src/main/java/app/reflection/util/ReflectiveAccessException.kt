/*
 * Wraps an IllegalAccessException in a general Exception and keeps the original as its cause.
 */
package app.reflection.util

class ReflectiveAccessException(cause: IllegalAccessException) : Exception(cause)
