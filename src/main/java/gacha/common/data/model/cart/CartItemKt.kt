/*
 * Maps Shopify checkout line-item edges to CartItem singly or as a list, and sums item quantities.
 */
@file:JvmName("CartItemKt")

package gacha.common.data.model.cart

import com.shopify.buy3.Storefront
import com.dortalin.modelmapper.ListMapper

fun Storefront.CheckoutLineItemEdge.toCartItem(): CartItem {
    return LineItemToCartItem().map(this)
}

fun List<Storefront.CheckoutLineItemEdge>.toCartItems(): List<CartItem> {
    return ListMapper(LineItemToCartItem()).map(this)
}

/**
 * Empty lists return 0 up front because reduce throws on an empty list.
 */
fun List<CartItem>.totalQty() = if(isEmpty()) 0 else  map { it.quantity }.reduce { acc, it -> acc + it }
