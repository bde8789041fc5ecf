/*
 * Wraps Shopify Storefront GraphQL customer operations (sign-up, token login, profile reads and
 * updates, password recovery) as suspend functions over one AppShopifyClient. Each method builds a
 * query or mutation that selects only the fields it later reads, sends it through the client,
 * gives any user errors to client.handleUserErrors, then maps the payload to a Storefront object,
 * a token string or an app model. The class keeps no state besides the client. The token-taking
 * methods expect the customer access token string that login returns.
 */
package gacha.common.data.domain.shopify.auth

import com.shopify.buy3.Storefront

import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RecoverCustomerResponse
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.Success
import gacha.common.data.model.User
import gacha.common.data.util.ShopifyQuery

class ShopifyAuthDataSrc (private val client: AppShopifyClient) {

    suspend fun register(request: RegisterRequest): Storefront.Customer? {
        val query = Storefront.mutation { mutation ->
            mutation.customerCreate(
                Storefront.CustomerCreateInput(request.email, request.password).setFirstName(request.firstName)
                    .setLastName(request.lastName)
            ) { q ->
                q.customer { customer ->
                    customer.id().displayName().email().firstName().lastName()

                }.customerUserErrors { customerUserError ->
                    customerUserError.field().message()
                }
            }
        }
        // A missing payload gives a null customer rather than throwing.
        val mutationQuery = client.mutation(query).data?.customerCreate
        client.handleUserErrors(mutationQuery?.customerUserErrors)

        return mutationQuery?.customer
    }

    /**
     * Exchanges email and password for a customer access token, the string later passed as token
     * or accessToken to the other methods.
     */
    suspend fun login(request: LoginRequest): String {
        val query = Storefront.mutation { mutation ->
            mutation.customerAccessTokenCreate(Storefront.CustomerAccessTokenCreateInput(request.email, request.password)) { payload ->
                payload.customerAccessToken { tokenContent ->
                    tokenContent.accessToken()
                }.userErrors { userErrors ->
                    userErrors.field().message()
                }
            }
        }
        val response = client.mutation(query)

        // Here a missing payload throws instead of giving null.
        val customerAccessTokenCreate =
            response.data.customerAccessTokenCreate
        // The error list is passed on before the token is read, so the client sees the failure
        // first.
        client.handleUserErrors(customerAccessTokenCreate.userErrors)

        val customerAccessToken =
            response.data.customerAccessTokenCreate.customerAccessToken
        return customerAccessToken.accessToken
    }

    suspend fun customer(token: String): Storefront.Customer? {
        val query = Storefront.query { rootQuery ->
            rootQuery.customer(token) { customer ->
                customer.firstName().lastName().email().lastIncompleteCheckout { checkout ->
                    ShopifyQuery.lineItem(checkout)
                }
            }
        }

        val rootQuery = client.queryGraph(query).data
        return rootQuery?.customer
    }

    suspend fun get(accessToken: String): User {

        val query = Storefront.query { rootQuery ->
            rootQuery.customer(accessToken) { customer ->
                customer.id().displayName().email().firstName().lastName().acceptsMarketing().phone()
            }
        }
        val rootQuery = client.queryGraph(query).data
        val customer = rootQuery?.customer
        // With no customer, customer?.id is null and Kotlin's nullable toString gives the text
        // "null", so the User gets id "null" and null names, email and phone rather than a null
        // result.
        return User(
            customer?.id.toString(),
            null,
            null,
            null,
            null,
            null,
            customer?.firstName,
            customer?.lastName,
            customer?.email,
            phoneNumber = customer?.phone
        )
    }

    /**
     * Only user errors are checked; the returned customer fields are not read, so a call that
     * passes handleUserErrors always yields a bare Success.
     */
    suspend fun update(token: String, input: Storefront.CustomerUpdateInput): Success {
        val query = Storefront.mutation { mutation ->
            mutation.customerUpdate(token, input) { payload ->
                payload.customer { customer ->
                    customer.id()
                    customer.firstName()
                    customer.lastName()
                    customer.email()
                }.customerUserErrors { userError ->
                    userError.field().message()
                }
            }
        }
        val response = client.mutation(query)
        val customerUpdate =
            response.data.customerUpdate
        client.handleUserErrors(customerUpdate.customerUserErrors)

        return Success()
    }

    /**
     * Same mutation as update, but it also selects customerAccessToken so a fresh token from the
     * payload can be returned. The result is null when the data, payload or token is missing.
     */
    suspend fun updateUserInfoAndPassword(token:String,input: Storefront.CustomerUpdateInput):String?{
        val query = Storefront.mutation { mutation ->
            mutation.customerUpdate(token, input) { payload ->
                payload.customer { customer ->
                    customer.id()
                    customer.firstName()
                    customer.lastName()
                    customer.email()
                }.customerUserErrors { userError ->
                    userError.field().message()
                }.customerAccessToken { t->
                    t.accessToken()
                }
            }
        }
        val response = client.mutation(query)
        val customerUpdate =
            response.data.customerUpdate
        client.handleUserErrors(customerUpdate.customerUserErrors)

        return response.data?.customerUpdate?.customerAccessToken?.accessToken
    }

    suspend fun forgot(email: String): RecoverCustomerResponse {
        val query = Storefront.mutation { mutation ->
            mutation.customerRecover(email) { userError ->
                userError.customerUserErrors { customerError ->
                    customerError.field().message()
                }
            }
        }
        val response = client.mutation(query)

        // Top-level GraphQL errors are checked before the payload. For example, a response whose
        // first error has a non-empty message returns that message without calling the client.
        if (response.hasErrors) {
            if (response.errors.isNotEmpty()) {
                var message = response.errors.first().message()
                if (message==null || message.isEmpty()){
                    client.handleUserErrors(response.errors as List<Storefront.DisplayableError>)
                    message = response.errors.first().message()
                }
                return RecoverCustomerResponse(message)
            }
        } else {
            // With no top-level errors, the first customer user error's message becomes the
            // response message.
            if (!response.data?.customerRecover?.customerUserErrors.isNullOrEmpty()) {
                var message=response.data?.customerRecover?.customerUserErrors?.first()?.message
                if (message==null || message.isEmpty()) {
                    client.handleUserErrors(response.data?.customerRecover?.customerUserErrors)
                    message = response.errors.first().message()
                }
                return RecoverCustomerResponse(
                    message
                )
            }
        }

        // A null message means neither level reported an error, so the recovery request counts as
        // accepted.
        return RecoverCustomerResponse(null)
    }

}
