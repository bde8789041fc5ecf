/*
 * Keeps a cart split into remote items, tied to a Storefront checkout, and locally saved items,
 * and publishes the merged list through cartItems. cartItems() loads both lists, stores the
 * checkout, and writes the cart count, list state and checkout id to preferences. Moving, deleting
 * and changing quantities update the repository and the in-memory cart inside request blocks. Most
 * of them then finish by calling cartItems() again. Remote edits need cart.checkout, which the
 * load sets.
 */
package gacha.feature.cart

import androidx.lifecycle.MutableLiveData

import com.shopify.buy3.Storefront

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.ListState
import gacha.common.data.model.cart.Cart
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.CartItem.Type.LOCAL
import gacha.common.data.model.cart.CartItem.Type.REMOTE
import gacha.common.data.model.cart.CartResponse
import gacha.common.data.model.cart.toCartItems
import gacha.common.data.model.cart.totalQty
import gacha.common.presentation.ui.vm.BaseViewModel

class CartViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val cart = Cart()

    val cartItems = MutableLiveData<List<CartItem>>()
    // Delivered once, so a view created again does not repeat the phone screen it led to
    val userHasPhoneNumber = SingleLiveEvent<Boolean>()

    fun cartItems() {
        request {
            val response: CartResponse = dm.cartRepo.remoteCartItems()

            cart.apply {
                remote = response.items.toMutableList()
                checkout = response.checkout
            }

            // Cart state
            pref.apply {
                cartCount = response.items.totalQty()
                cartState = ListState.from(true, isEmpty = response.items.isEmpty())
                checkoutId = response.checkout?.id.toString()
            }

            // Local items are read after the remote ones, so the published list holds both.
            cart.local = dm.cartRepo.localCartItems().toMutableList()

            cartItems.value = cart.all()
        }
    }

    fun moveItem(item: CartItem) {
        request {
            // REMOTE becomes a saved local item and LOCAL goes back to the remote cart; in each
            // case the old copy is removed before or after the new one is added, and only saving
            // logs an event.
            when (item.type) {
                REMOTE -> {
                    deleteRemoteCartItem(item)
                    addOrUpdateLocalCartItem(item)
                    logSaveItemEvent(item.productId)
                }
                LOCAL -> {
                    addRemoteCartItem(item)
                    deleteLocalCartItem(item)
                }
                else -> {}
            }
            // The refresh in notifyCartChanged reloads both lists from the repository, replacing
            // the in-memory edits made just above.
            updateCartState()
            notifyCartChanged()
        }
    }

    private fun logSaveItemEvent(productId: String?) {
        logEvent(
            "SHOP_CART_SAVE_TAPPED",
            HashMap<String, String>().apply {
                // With a null productId the event is still logged, with an empty map.
                productId?.let { put("id", it) }
            }
        )
    }

    fun delete(item: CartItem): Storefront.Checkout? {
        request {
            when (item.type) {
                REMOTE -> deleteRemoteCartItem(item)
                LOCAL -> deleteLocalCartItem(item)
                else -> {}
            }
            updateCartState()
            notifyCartChanged()
        }
        // Always returns null; the updated cart arrives through cartItems.
        return null
    }

    fun updateQuantity(item: CartItem, quantity: Int) {
        val existingCheckout: Storefront.Checkout? = cart.checkout
        // A quantity of 0 takes the delete path instead of an update.
        if (quantity == 0) {
            delete(item)
            return
        }
        when (item.type) {
            REMOTE -> {
                // Without a checkout a remote item cannot be updated, and nothing changes.
                existingCheckout ?: return
                request {
                    val cartCheckout: Storefront.Checkout? = dm.cartRepo.addRemoteItemToExistingCart(
                        existingCheckout,
                        item.variantId,
                        quantity
                    )
                    // If the repository returns no checkout, the remote list becomes empty and
                    // cartCount becomes 0.
                    val remoteItems: List<CartItem> =
                        cartCheckout?.lineItems?.edges?.toCartItems() ?: emptyList()
                    cart.remote = remoteItems.toMutableList()
                    // This path publishes the returned line items directly, without reloading or
                    // touching cartState.
                    pref.cartCount = remoteItems.totalQty()
                    cartItems.value = cart.all()
                }
            }
            LOCAL -> {
                request {
                    addOrUpdateLocalCartItem(item, quantity)
                    notifyCartChanged()
                }
            }
            else -> {}
        }
    }

    private suspend fun addRemoteCartItem(item: CartItem) {
        // When no checkout comes back, the old one is kept, but the item is still marked REMOTE
        // and appended.
        dm.cartRepo.addRemoteItem(item.variantId, item.quantity)?.let { checkout ->
            cart.checkout = checkout
        }
        item.type = REMOTE
        cart.remote.add(item)
    }

    private suspend fun deleteRemoteCartItem(item: CartItem) {
        // With no checkout nothing is deleted, yet moveItem still goes on to save the item
        // locally.
        val existingCheckout: Storefront.Checkout = cart.checkout ?: return

        // Fall back to the product id when the item has no variant id
        val itemId: String = if (item.variantId.isEmpty()) item.productId.toString() else item.variantId

        val cartCheckout: Storefront.Checkout? = dm.cartRepo.deleteRemote(itemId, existingCheckout)
        // The in-memory item is removed only when the repository returns a checkout.
        cartCheckout?.let { checkout ->
            cart.remote.firstOrNull { it == item }?.also {
                cart.remote.remove(it)
            }
            cart.checkout = checkout
        }
    }

    private suspend fun addOrUpdateLocalCartItem(item: CartItem, quantity: Int? = null) {
        dm.cartRepo.saveOrUpdateLocal(item, quantity)
        item.type = LOCAL
        // Appends without looking for an existing entry; the reload that follows replaces the
        // list.
        cart.local.add(item)
    }

    private suspend fun deleteLocalCartItem(item: CartItem) {
        dm.cartRepo.deleteLocal(item)
        cart.local.firstOrNull { it == item }?.also {
            cart.local.remove(it)
        }
    }

    private suspend fun updateCartState() {
        // Fetches the remote cart again only to recompute the count and empty state; checkoutId is
        // left as it was.
        val response: CartResponse = dm.cartRepo.remoteCartItems()
        pref.apply {
            cartCount = response.items.totalQty()
            cartState = ListState.from(true, isEmpty = response.items.isEmpty())
        }
    }

    private fun notifyCartChanged() {
        cartItems()
    }

    fun checkIfUserHasPhoneNumber() {
        request {
            // A null or blank phone number gives false.
            userHasPhoneNumber.value =
                !dm.shopifyAuthRepo.get(pref.shopifyToken).phoneNumber.isNullOrBlank()
        }
    }
}
