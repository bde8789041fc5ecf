/*
 * Forwards each customer and auth call unchanged to ShopifyAuthDataSrc. No call adds caching,
 * retries or error handling.
 */
package gacha.common.data.domain.shopify.auth

import com.shopify.buy3.Storefront

import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest

class ShopifyAuthRepo constructor(
    private val src: ShopifyAuthDataSrc
) {
    suspend fun register(request: RegisterRequest) = src.register(request)
    suspend fun login(request: LoginRequest) = src.login(request)
    suspend fun customer(token: String) = src.customer(token)
    /**
     * get and customer both take a token and reach different data-source methods.
     */
    suspend fun get(accessToken: String) = src.get(accessToken)
    suspend fun update(
        accessToken: String,
        input: Storefront.CustomerUpdateInput
    ) = src.update(accessToken, input)

    /**
     * Takes the same CustomerUpdateInput as update but calls a separate data-source method.
     */
    suspend fun updateUserInfoAndPassword(
        accessToken: String,
        input: Storefront.CustomerUpdateInput
    ) = src.updateUserInfoAndPassword(accessToken, input)

    suspend fun forgot(email: String) = src.forgot(email)
}
