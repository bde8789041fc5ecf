/*
 * Provides extension functions that convert cart items between stored entities and the model, in
 * both directions, for single items and lists. Each call creates a fresh mapper, and JvmName fixes
 * the generated Java class name.
 */
@file:JvmName("CartItemEntityKt")

package gacha.common.data.db.cart.model

import com.dortalin.modelmapper.ListMapper

import gacha.common.data.model.cart.CartItem

fun CartItemEntity.toCartItem(): CartItem {
	return CartItemEntityToItem().map(this)
}

fun List<CartItemEntity>.toItems(): List<CartItem> {
	return ListMapper(CartItemEntityToItem()).map(this)
}

fun CartItem.toEntity(): CartItemEntity {
	return CartItemToEntity().map(this)
}

fun List<CartItem>.toEntities(): List<CartItemEntity> {
	return ListMapper(CartItemToEntity()).map(this)
}
