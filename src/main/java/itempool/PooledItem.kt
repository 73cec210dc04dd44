/*
 * The private constructor leaves create as the only way to make an item.
 */
package itempool

/**
 * The item [PooledItemPool] hands out.
 */
class PooledItem private constructor() {

    companion object {
        @JvmStatic
        fun create(): PooledItem = PooledItem()
    }
}
