/*
 * Gives callers one entry point to the cart, passing each call unchanged to a remote source or to
 * the local store. Remote calls work on Storefront checkouts, shipping rates and paged cart
 * responses. Local calls work on `CartItem` lists kept per user. Neither source is called by the
 * other here, so keeping them in step is left to callers.
 */
package gacha.common.data.domain.shopify.cart

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.CartResponse

class CartRepo(
    private val remote: CartRemoteDataSrc,
    private val local: CartLocalDataSrc
) {
    suspend fun updateShippingAddress(
        input: Storefront.MailingAddressInput,
        checkoutId: ID
    ): Boolean = remote.updateShippingAddress(input, checkoutId)

    /**
     * Returns one page of the remote cart, 20 items long unless the caller asks for another size.
     */
    suspend fun remoteCartItems(cursor: String = "", pageSize: Int = 20): CartResponse =
        remote.cart(cursor, pageSize)

    suspend fun getShippingRates(
        checkoutId: ID
    ): List<Storefront.ShippingRate>? = remote.getShippingRates(checkoutId)

    suspend fun selectShippingRate(
        handle: String
    ): Boolean = remote.selectShippingRate(handle)

    suspend fun addRemoteItem(
        variantId: String, quantity: Int
    ): Storefront.Checkout? = remote.addItem(variantId, quantity)

    /**
     * The variant id string is wrapped in a Storefront `ID`, and `false` is always passed as the
     * last argument.
     */
    suspend fun addRemoteItemToExistingCart(
        cart: Storefront.Checkout,
        variantId: String,
        quantity: Int
    ): Storefront.Checkout? = remote.addItemToExistingCart(cart, ID(variantId), quantity, false)

    suspend fun localCartItems(): List<CartItem> = local.cartItems()

    suspend fun saveOrUpdateLocal(
        item: CartItem,
        quantity: Int?
    ) = local.saveOrUpdate(item, quantity)

    suspend fun deleteLocal(
        item: CartItem
    ) = local.delete(item)

    /**
     * Returns the checkout the remote source gives back after removing the variant, or null.
     */
    suspend fun deleteRemote(
        variantId: String,
        cart: Storefront.Checkout
    ): Storefront.Checkout? = remote.deleteItem(variantId, cart)
}
