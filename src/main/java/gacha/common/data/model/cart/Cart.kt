/*
 * Holds remote and local cart items with an optional checkout; all() returns remote items followed
 * by local ones.
 */
package gacha.common.data.model.cart

import com.shopify.buy3.Storefront

data class Cart(
    var remote: MutableList<CartItem> = ArrayList(),
    var local: MutableList<CartItem> = ArrayList(),
    var checkout: Storefront.Checkout? = null
){
    fun all(): List<CartItem> = remote + local

}
