package gacha.common.data.db.cart.dao

import gacha.common.data.db.cart.model.CartEntity

/**
 * Every call suspends, so each must run inside a coroutine.
 */
interface CartDao {
	suspend fun cart(id: String): CartEntity

	suspend fun insert(cart: CartEntity)

	suspend fun update(cart: CartEntity)

	suspend fun delete(cart: CartEntity)
}
