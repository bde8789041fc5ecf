/*
 * Thin layer handing payment requests from PayRepo to PayApi unchanged.
 */
package gacha.common.data.domain.be.pay

import gacha.common.data.model.PaymentDiamondsRequest

class PayDataSrc(private val api: PayApi) {

    suspend fun payments(paymentDiamondsRequest: PaymentDiamondsRequest) =
        api.payments(paymentDiamondsRequest)
}
