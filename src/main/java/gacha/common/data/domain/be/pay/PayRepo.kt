/*
 * Repository entry point for payments; delegates each request to PayDataSrc and returns its
 * PayResponse.
 */
package gacha.common.data.domain.be.pay

import gacha.common.data.model.PaymentDiamondsRequest

class PayRepo(private val src: PayDataSrc) {

    suspend fun payments(paymentDiamondsRequest: PaymentDiamondsRequest) =
        src.payments(paymentDiamondsRequest)
}
