/*
 * Holds no state itself; borrow is its only member.
 */
package pool

/**
 * A source of items of one type; each subclass decides how [borrow] hands one out.
 */
abstract class Pool<T> {

    abstract fun borrow(): T
}
