/*
 * Rebuilds a model CartItem from a stored CartItemEntity, copying each stored field one to one.
 */
package gacha.common.data.db.cart.model

import com.dortalin.modelmapper.Mapper

import gacha.common.data.model.cart.CartItem

class CartItemEntityToItem : Mapper<CartItemEntity, CartItem> {

	override fun map(input: CartItemEntity): CartItem {
		// The entity stores no type, so every item read back from the database is marked REMOTE,
		// whatever its type was when saved. The entity's metaData field feeds the model's
		// metadata.
		return CartItem(
			description = input.description,
			lineItemId = input.lineItemId,
			price = input.price,
			productImage = input.productImage,
			quantity = input.quantity,
			title = input.title,
			totalPrice = input.totalPrice,
			variantId = input.variantId,
			weightUnit = input.weightUnit,
			weight = input.weight,
			type = CartItem.Type.REMOTE,
			availableQuantity = input.availableQuantity,
			compareAtPrice = input.compareAtPrice,
			currentlyNotInStock = input.currentlyNotInStock,
			color = input.color,
			size = input.size,
			metadata = input.metaData
		)

	}
}
