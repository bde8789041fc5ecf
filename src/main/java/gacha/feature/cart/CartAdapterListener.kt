/*
 * Callbacks the cart adapter uses to hand row actions to its host.
 */
package gacha.feature.cart

import gacha.common.data.model.cart.CartItem

interface CartAdapterListener {

    fun updateQuantity(item: CartItem)

    fun moveItem(item: CartItem)

    fun delete(item: CartItem)
}
