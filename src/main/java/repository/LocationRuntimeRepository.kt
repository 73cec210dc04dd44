/*
 * A single volatile flag, so a value set on one thread is seen by reads on others.
 */
package repository

/**
 * Whether this verification already has its location: set once an upload succeeds, so the
 * location screen is passed over.
 */
class LocationRuntimeRepository {
    @Volatile
    private var enabled = false

    fun isEnabled() = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
