/*
 * Retrofit endpoint that posts a diamond payment request as the body and returns the parsed
 * PayResponse.
 */
package gacha.common.data.domain.be.pay

import gacha.common.data.model.PayResponse
import gacha.common.data.model.PaymentDiamondsRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface PayApi {

    @POST("payments")
    suspend fun payments(@Body request: PaymentDiamondsRequest): PayResponse
}
