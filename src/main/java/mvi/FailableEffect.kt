/*
 * Lets an effect ask MviViewModel to rethrow its error instead of delivering it.
 */
package mvi

interface FailableEffect {
    fun shouldThrow() : Boolean
    fun getError() : Throwable
}
