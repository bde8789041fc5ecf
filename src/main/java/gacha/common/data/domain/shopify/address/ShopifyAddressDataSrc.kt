/*
 * Wraps Shopify Storefront GraphQL address operations for one customer, each keyed by a customer
 * access token: a query reads the default address and up to 100 saved addresses, and four
 * mutations create, update, delete or set the default address. Each mutation builds its GraphQL
 * document, sends it through the shared client's mutation call, hands the payload's userErrors to
 * handleUserErrors, and only then returns an id or Success. The methods keep no state of their
 * own, so they can be called in any order.
 */
package gacha.common.data.domain.shopify.address

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.model.GetAddressModel
import gacha.common.data.model.Success

class ShopifyAddressDataSrc(private val client: AppShopifyClient) {

    suspend fun getAddresses(token: String): GetAddressModel {
        // The default address and each listed address request the same ten fields, so both arrive
        // with the same shape.
        val query = Storefront.query { rootQuery ->
            rootQuery.customer(token) { customer ->
                customer.defaultAddress {
                    it.firstName()
                        .lastName()
                        .address1()
                        .address2()
                        .city()
                        .province()
                        .country()
                        .provinceCode()
                        .zip()
                        .phone()
                }.addresses({ args -> args.first(100) }) { connection ->
                    connection.edges { address ->
                        address.node { addr ->
                            addr.firstName()
                                .lastName()
                                .address1()
                                .address2()
                                .city()
                                .province()
                                .country()
                                .provinceCode()
                                .zip()
                                .phone()
                        }
                    }
                }
            }
        }
        // The query goes through queryGraph, not the mutation call the write methods use.
        val response = client.queryGraph(query)
        // The id goes through a safe-call chain and then toString(), so a missing customer or
        // default address becomes the string "null", never a Kotlin null. The edges list, by
        // contrast, may be null.
        return GetAddressModel(
            response.data?.customer?.defaultAddress?.id.toString(),
            response.data?.customer?.addresses?.edges
        )
    }

    suspend fun addAddress(
        token: String,
        addressInput: Storefront.MailingAddressInput
    ): ID? {
        // For address creation the token comes first and the input second.
        val query = Storefront.mutation { mutation ->
            mutation.customerAddressCreate(token, addressInput) { payloadQuery ->
                payloadQuery.userErrors { error ->
                    error.field()
                        .message()
                }
                // The new address's fields are requested, but only its id is returned to the
                // caller.
                payloadQuery.customerAddress {
                    it.firstName()
                        .lastName()
                        .address1()
                        .address2()
                        .city()
                        .province()
                        .country()
                        .provinceCode()
                        .zip()
                        .phone()
                }
            }
        }

        val response = client.mutation(query)
        // The `!!` throws a NullPointerException when the response has no data, before any user
        // errors are looked at.
        val customerAddressCreate = response.data!!.customerAddressCreate
        client.handleUserErrors(customerAddressCreate.userErrors)

        // Returns null when the payload holds no created address.
        return response.data?.customerAddressCreate?.customerAddress?.id
    }


    suspend fun updateDefaultAddress(
        token: String,
        id: ID,
    ): Success {
        // Only userErrors are selected, because the caller gets back nothing but Success.
        val query = Storefront.mutation { mutation ->
            mutation.customerDefaultAddressUpdate(token, id) { payloadQuery ->
                payloadQuery.userErrors { error ->
                    error.field()
                        .message()
                }
            }
        }

        val response = client.mutation(query)
        val customerDefaultAddressUpdate = response.data!!.customerDefaultAddressUpdate
        // Success is returned only if handleUserErrors returns normally.
        client.handleUserErrors(customerDefaultAddressUpdate.userErrors)

        return Success()
    }


    suspend fun deleteAddress(
        token: String,
        id: ID,
    ): Success {
        // Here the address id is passed before the token, the reverse of the order in the other
        // mutations.
        val query = Storefront.mutation { mutation ->
            mutation.customerAddressDelete(id, token) { payloadQuery ->
                payloadQuery.userErrors { error ->
                    error.field()
                        .message()
                }
            }
        }

        // Deletion follows the same path as the default update: send, require data, check
        // userErrors.
        val response = client.mutation(query)
        val customerAddressDelete = response.data!!.customerAddressDelete
        client.handleUserErrors(customerAddressDelete.userErrors)

        return Success()
    }


    suspend fun updateAddress(
        token: String,
        id: ID,
        addressInput: Storefront.MailingAddressInput
    ): Success {
        // The updated address is not selected, so a caller wanting the new values must call
        // getAddresses again.
        val query = Storefront.mutation { mutation ->
            mutation.customerAddressUpdate(token, id, addressInput) { payloadQuery ->
                payloadQuery.userErrors { error ->
                    error.field()
                        .message()
                }
            }
        }

        val response = client.mutation(query)
        val customerAddressUpdate = response.data!!.customerAddressUpdate
        client.handleUserErrors(customerAddressUpdate.userErrors)

        return Success()
    }

}
