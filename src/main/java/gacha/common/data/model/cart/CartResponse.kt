/*
 * Pairs a list of cart items with an optional Shopify checkout.
 */
package gacha.common.data.model.cart

import com.shopify.buy3.Storefront

data class CartResponse(
    var items: List<CartItem>,
    var checkout: Storefront.Checkout?
)
