/*
 * Copies a CartItem's fields onto a new CartItemEntity for storage, which is the inverse of
 * CartItemEntityToItem.
 */
package gacha.common.data.db.cart.model

import com.dortalin.modelmapper.Mapper

import gacha.common.data.model.cart.CartItem

class CartItemToEntity : Mapper<CartItem, CartItemEntity> {
	override fun map(input: CartItem): CartItemEntity {
		// A new entity is built on each call, so results from separate mappings never share an
		// instance.
		val item = CartItemEntity()
		item.description = input.description
		item.lineItemId = input.lineItemId
		item.price = input.price
		item.productImage = input.productImage
		item.quantity = input.quantity
		item.weight = input.weight
		item.weightUnit = input.weightUnit
		item.title = input.title
		item.totalPrice = input.totalPrice
		item.variantId = input.variantId
		item.availableQuantity = input.availableQuantity
		item.compareAtPrice = input.compareAtPrice
		item.currentlyNotInStock = input.currentlyNotInStock
		item.color = input.color
		item.size = input.size
		item.metaData = input.metadata
		// The model's type is not copied. Reading the entity back therefore yields REMOTE, even
		// for items that started with another type.
		return item
	}

}
