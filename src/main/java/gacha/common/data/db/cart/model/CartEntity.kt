/*
 * Holds one cart row per customer, keyed by customerId, with items stored through the database's
 * type converter.
 */
package gacha.common.data.db.cart.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class CartEntity {
	@PrimaryKey
	var customerId: String = ""
	var checkoutId: String = ""
	var items: List<CartItemEntity> = ArrayList()
}
