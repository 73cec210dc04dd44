/*
 * Contract for anything that takes in a state value of type S.
 */
package mvi

interface StateConsumer<S : Any> {
    fun accept(state: S)
}
