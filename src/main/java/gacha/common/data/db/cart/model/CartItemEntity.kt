package gacha.common.data.db.cart.model

import gacha.common.data.model.ProductMetadata

/**
 * A cart line as stored in the cart database, inside its CartEntity's items.
 */
class CartItemEntity {
	var description: String? = null
	var lineItemId: String = ""
	var price: String? = null
	var productImage: String? = null
	var quantity: Int = 0
	var weight: Double? = null
	var weightUnit: String? = null
	var title: String? = null
	var totalPrice: Int? = null
	var variantId: String = ""
	var availableQuantity: Int = 0
	var compareAtPrice: String? = null
	var currentlyNotInStock: Boolean = false
	var color: String? = null
	var size: String? = null
	var metaData: ProductMetadata? = null
}
