/*
 * Keeps the signed-in user's cart in a local database and offers reading, adding or updating, and
 * deleting its items. Each method finds the cart by the id of `pref.user`, which is
 * force-unwrapped, so a user must be set before any call. Items are matched by `lineItemId`.
 */
package gacha.common.data.domain.shopify.cart

import gacha.common.data.db.cart.CartDatabase
import gacha.common.data.db.cart.model.CartEntity
import gacha.common.data.db.cart.model.toEntity
import gacha.common.data.db.cart.model.toItems
import gacha.common.data.model.cart.CartItem
import gacha.common.data.pref.SharedPref

class CartLocalDataSrc(
    private val db: CartDatabase,
    private val pref: SharedPref
) {

    /**
     * A user with no stored cart gets an empty list; each returned item is marked `LOCAL`.
     */
    suspend fun cartItems(): List<CartItem> =
        (db.cartDao().cart(pref.user!!.id)?.items?.toItems() ?: emptyList()).onEach { cartItem ->
            cartItem.type = CartItem.Type.LOCAL
        }

    suspend fun saveOrUpdate(item: CartItem, quantity: Int?) {
        val cart = currentCartOrNew()
        // An unknown item is appended as it is. A known one changes only when `quantity` is
        // non-null: with stored quantity 2 and `quantity` 5, the entity is removed and re-added
        // holding 5.
        val itemEntity = cart.items.find { it.lineItemId == item.lineItemId }
        if (itemEntity == null) cart.items += item.toEntity()
        else if (quantity != null) {
            cart.items -= itemEntity
            cart.items += itemEntity.apply { this.quantity = quantity }
        }
        // A cart not yet stored for this user is inserted, otherwise updated
        if (db.cartDao().cart(pref.user!!.id) == null) {
            if (pref.checkoutId.isNotEmpty()) cart.checkoutId = pref.checkoutId
            db.cartDao().insert(cart)
        }
        else db.cartDao().update(cart)
    }

    suspend fun delete(
        item: CartItem
    ) {
        // Does nothing when the user has no cart or the item is not in it.
        db.cartDao().cart(pref.user!!.id)?.let { cart ->
            cart.items.find { it.lineItemId == item.lineItemId }?.let { itemEntity ->
                cart.items -= itemEntity
                db.cartDao().update(cart)
            }
        }
    }

    private suspend fun currentCartOrNew(): CartEntity =
        db.cartDao().cart(pref.user!!.id) ?: CartEntity().apply {
            customerId = pref.user!!.id
            if (pref.checkoutId.isNotEmpty()) checkoutId = pref.checkoutId
        }
}
