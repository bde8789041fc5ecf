/*
 * Provides Room access to carts keyed by customer id, using suspend functions. A second insert for
 * an existing customerId fails under Room's default abort strategy, so update is the path for a
 * stored row.
 */
package gacha.common.data.db.cart.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import gacha.common.data.db.cart.model.CartEntity

@Dao
interface CartDao {
	/**
	 * Returns null when no cart is stored for that customer.
	 */
	@Query("SELECT * FROM CartEntity WHERE customerId = :id")
	suspend fun cart(id: String): CartEntity?

	@Insert
	suspend fun insert(cart: CartEntity)

	/**
	 * Update and delete both find the row by its primary key, customerId.
	 */
	@Update
	suspend fun update(cart: CartEntity)

	@Delete
	suspend fun delete(cart: CartEntity)
}
