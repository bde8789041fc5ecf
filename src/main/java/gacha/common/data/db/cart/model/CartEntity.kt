package gacha.common.data.db.cart.model

/**
 * Fields default to empty values so an instance exists before they are assigned.
 */
class CartEntity {
	var customerId: String = ""
	var checkoutId: String = ""
	var items: List<CartItemEntity> = ArrayList()
}
