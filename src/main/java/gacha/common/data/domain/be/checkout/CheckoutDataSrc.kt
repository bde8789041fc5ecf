/*
 * Data source that passes a checkout request unchanged to the injected CheckoutApi and returns
 * whatever that call yields, catching nothing.
 */
package gacha.common.data.domain.be.checkout

import gacha.common.data.model.CheckoutRequest
import gacha.common.data.model.CheckoutResponse

class CheckoutDataSrc(private val api: CheckoutApi) {
    suspend fun checkout(checkoutRequest: CheckoutRequest): CheckoutResponse {
        return api.checkout(checkoutRequest)
    }
}
