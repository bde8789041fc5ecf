/*
 * Manages a Shopify Storefront checkout used as the cart for the customer whose access token is
 * stored in SharedPref. Reads run as Storefront queries, and changes run as mutations through
 * AppShopifyClient, whose handleUserErrors receives each user-error list. Changes to the items
 * always send the checkout's complete line-item list through replaceItems, except the first add,
 * which creates a checkout and then links it to the customer. That link is what lets
 * lastIncompleteCheckout find the same cart on the next call. Shipping calls use a checkout ID,
 * taken either from the caller or from pref.checkoutId.
 */
package gacha.common.data.domain.shopify.cart

import com.shopify.buy3.Storefront
import com.shopify.buy3.Storefront.Checkout
import com.shopify.buy3.Storefront.CheckoutCreateInput
import com.shopify.buy3.Storefront.CheckoutLineItemInput
import com.shopify.buy3.Storefront.CheckoutUserErrorQuery
import com.shopify.buy3.Storefront.MailingAddressInput
import com.shopify.buy3.Storefront.MutationQuery
import com.shopify.buy3.Storefront.NodeQuery
import com.shopify.buy3.Storefront.ShippingRate
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input
import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.CartResponse
import gacha.common.data.model.cart.toCartItems
import gacha.common.data.pref.SharedPref
import gacha.common.data.util.ShopifyQuery

class CartRemoteDataSrc(
    private val client: AppShopifyClient,
    private val pref: SharedPref
) {
    suspend fun addItem(variantId: String, quantity: Int): Checkout? {
        // The customer's last incomplete checkout decides the path: with none, a new checkout is
        // created, otherwise the item is merged into the existing one.
        val checkout = lastIncompleteCheckout(pref.shopifyToken)
        return if (checkout == null) {
            addItemToNewCart(
                variantId = ID(variantId),
                quantity = quantity
            )
        } else {
            addItemToExistingCart(
                checkout = checkout,
                variantId = ID(variantId),
                quantity = quantity,
                addInternally = true
            )
        }
    }

    internal suspend fun addItemToNewCart(variantId: ID, quantity: Int): Checkout? {
        val lineItemInput = CheckoutLineItemInput(quantity, variantId)
        val checkoutCreateInput = CheckoutCreateInput().apply {
            setLineItemsInput(Input.value(listOf(lineItemInput)))
        }
        val query = Storefront.mutation { mutationQuery ->
            mutationQuery.checkoutCreate(checkoutCreateInput) { mutationCallQuery ->
                mutationCallQuery
                    .checkout({ ShopifyQuery.lineItem(it) })
                    .checkoutUserErrors {
                        it.field().message()
                    }
            }
        }

        return this.mutateCart(query, CheckoutMutationType.CREATE)
    }

    suspend fun addItemToExistingCart(
        checkout: Checkout,
        variantId: ID,
        quantity: Int,
        addInternally: Boolean
    ): Checkout? {
        // The list is rebuilt from every current line because the replace mutation receives the
        // whole list. A line with no variant falls back to the line item's own id.
        val lineItemsInputs: MutableList<CheckoutLineItemInput> = checkout.lineItems.edges.map {
            CheckoutLineItemInput(
                it.node.quantity,
                it.node.variant?.id ?: it.node.id
            )
        }.toMutableList()
        val existingItem = lineItemsInputs.firstOrNull { it.variantId == variantId }
        // addInternally adds to the existing quantity, otherwise the quantity is replaced
        if (addInternally) {
            if (existingItem == null) {
                lineItemsInputs.add(CheckoutLineItemInput(quantity, variantId))
            } else {
                // The matching input is changed in place inside lineItemsInputs, so the new
                // quantity is what gets sent. For example, an existing quantity of 2 plus 3
                // becomes 5.
                existingItem.quantity = existingItem.quantity + quantity
            }
        } else {
            if (existingItem == null) {
                lineItemsInputs.add(CheckoutLineItemInput(quantity, variantId))
            } else {
                // When addInternally is false the count is overwritten instead, so an existing 2
                // with a quantity of 3 becomes 3.
                existingItem.quantity = quantity
            }
        }
        return replaceItems(lineItemsInputs, checkout.id)
    }

    suspend fun deleteItem(variantId: String, checkout: Checkout): Checkout? {
        val lineItems = checkout.lineItems.edges.map {
            CheckoutLineItemInput(
                it.node.quantity,
                it.node.variant?.id ?: it.node.id
            )
        }.toMutableList()
        // This match compares the string form of the ID, and only the first matching line is
        // removed.
        val existingVariant = lineItems.firstOrNull { it.variantId.toString() == variantId }
        // With no match, null is returned and no request is sent. Otherwise the item is deleted
        // simply by leaving it out of the replacement list.
        return if (existingVariant != null) {
            lineItems.remove(existingVariant)
            replaceItems(lineItems, checkout.id)
        } else null
    }

    internal suspend fun replaceItems(
        input: List<CheckoutLineItemInput>,
        checkoutId: ID
    ): Checkout? {
        // The mutation asks for the same line-item fields as the other checkout reads, so every
        // call returns a Checkout of the same shape.
        val query = Storefront.mutation { mutationQuery ->
            mutationQuery.checkoutLineItemsReplace(input, checkoutId) { mutation ->
                mutation
                    .checkout({ ShopifyQuery.lineItem(it) })
                    .userErrors {
                        it.field().message()
                    }
            }
        }
        return mutateCart(query, CheckoutMutationType.REPLACE)
    }

    internal suspend fun mutateCart(
        mutationQuery: MutationQuery,
        type: CheckoutMutationType
    ): Checkout? {
        val response = client.mutation(mutationQuery)
        // This runs for both mutation types. For CREATE the replace payload is null, so only the
        // create errors below apply.
        client.handleUserErrors(response.data.checkoutLineItemsReplace?.userErrors)
        when (type) {
            CheckoutMutationType.CREATE -> {
                client.handleUserErrors(response.data.checkoutCreate?.checkoutUserErrors)
                // Linking the new checkout to the customer token lets later calls to
                // lastIncompleteCheckout return it. The created checkout must be present, because
                // its id is read with a non-null assertion.
                checkoutCustomerAssociate(
                    pref.shopifyToken,
                    response.data.checkoutCreate?.checkout!!.id
                )
                return response.data.checkoutCreate?.checkout
            }
            CheckoutMutationType.REPLACE ->
                return response.data.checkoutLineItemsReplace?.checkout
        }
    }

    suspend fun cart(cursor: String = "", pageSize: Int = 20): CartResponse {
        val checkout: Checkout? = lastIncompleteCheckout(pref.shopifyToken, cursor, pageSize)
        val cartItems: List<CartItem> =
            checkout?.lineItems?.edges?.toCartItems() ?: emptyList()
        return CartResponse(cartItems, checkout)
    }

    internal suspend fun lastIncompleteCheckout(
        token: String,
        cursor: String = "",
        pageSize: Int = 20
    ): Checkout? {
        val queryRoot = Storefront.query { rootQuery ->
            rootQuery.customer(token) { query ->
                query.lastIncompleteCheckout { ShopifyQuery.lineItem(it) }
            }
        }
        // The result is null when the token matches no customer or the customer has no incomplete
        // checkout.
        return client.queryGraph(queryRoot).data?.customer
            ?.lastIncompleteCheckout
    }

    internal suspend fun checkoutCustomerAssociate(token: String, checkoutId: ID) {
        val query: MutationQuery = Storefront.mutation { mutationQuery ->
            mutationQuery.checkoutCustomerAssociateV2(checkoutId, token) { mutation ->
                mutation.checkout { it.webUrl() }
                    .checkoutUserErrors { coUserError: CheckoutUserErrorQuery ->
                        coUserError.field().message()
                    }
            }
        }
        val mutateGraph = client.mutation(query)
        val checkoutCustomerAssociateV2 =
            mutateGraph.data.checkoutCustomerAssociateV2
        client.handleUserErrors(checkoutCustomerAssociateV2.checkoutUserErrors)
    }

    suspend fun updateShippingAddress(input: MailingAddressInput?, checkoutId: ID): Boolean {
        val query = Storefront.mutation { mutationQuery ->
            mutationQuery.checkoutShippingAddressUpdateV2(
                input,
                checkoutId
            ) { mutation ->
                mutation.checkout { it.webUrl() }
                    .checkoutUserErrors {
                        it.field().message()
                    }
            }
        }
        val mutateGraph = client.mutation(query)
        val checkoutShippingAddressUpdateV2 =
            mutateGraph.data?.let { it.checkoutShippingAddressUpdateV2!! }
        // False is returned only when the error list exists and is not empty. Null data or a null
        // error list count as success.
        return if (checkoutShippingAddressUpdateV2?.checkoutUserErrors?.isEmpty() == false) {
            client.handleUserErrors(checkoutShippingAddressUpdateV2.checkoutUserErrors)
            false
        } else true
    }

    suspend fun getShippingRates(checkoutId: ID): List<ShippingRate>? {
        val query = Storefront.query { rootQuery ->
            rootQuery.node(checkoutId) { node: NodeQuery ->
                node.onCheckout { checkoutQuery ->
                    checkoutQuery.availableShippingRates { queryDefinition ->
                        queryDefinition.ready().shippingRates { queryDef ->
                            queryDef
                                .handle()
                                .price()
                                .title()
                        }
                    }
                }
            }
        }
        val queryGraph = client.queryGraph(query)
        // The node is cast to Checkout, so checkoutId must identify a checkout. The result is null
        // when availableShippingRates is absent.
        return (queryGraph.data
            ?.node as Checkout)
            .availableShippingRates
            ?.shippingRates
    }

    /**
     * The handle is expected to be one returned by getShippingRates. The target checkout comes
     * from pref.checkoutId, not from an argument.
     */
    suspend fun selectShippingRate(handle: String): Boolean {
        val query = Storefront.mutation { root: MutationQuery ->
            root.checkoutShippingLineUpdate(
                ID(pref.checkoutId),
                handle
            ) {
                it.userErrors { query ->
                    query.field().message()
                }
            }
        }
        val mutateGraph = client.mutation(query)
        val data = mutateGraph.data
        client.handleUserErrors(data.checkoutShippingLineUpdate?.userErrors)
        // True when the payload or its error list is missing or empty, so any reported user error
        // gives false.
        return data.checkoutShippingLineUpdate?.userErrors.isNullOrEmpty()
    }
}
