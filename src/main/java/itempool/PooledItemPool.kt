/*
 * borrow creates a new PooledItem on every call instead of reusing one.
 */
package itempool

import pool.Pool

object PooledItemPool : Pool<PooledItem>() {

    override fun borrow(): PooledItem {
        return PooledItem.create()
    }

}
