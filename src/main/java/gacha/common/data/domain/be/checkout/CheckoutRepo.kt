/*
 * Repository over CheckoutDataSrc whose checkout forwards the request as is, so any exception from
 * the network call reaches the caller.
 */
package gacha.common.data.domain.be.checkout

import gacha.common.data.model.CheckoutRequest
import gacha.common.data.model.CheckoutResponse

class CheckoutRepo(private val src: CheckoutDataSrc) {
    suspend fun checkout(checkoutRequest: CheckoutRequest): CheckoutResponse {
        return src.checkout(checkoutRequest)
    }
}
