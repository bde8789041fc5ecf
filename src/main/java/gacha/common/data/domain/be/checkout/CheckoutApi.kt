/*
 * Retrofit service whose single suspending call POSTs a CheckoutRequest as the body to the
 * relative path checkout and returns the decoded CheckoutResponse.
 */
package gacha.common.data.domain.be.checkout

import gacha.common.data.model.CheckoutRequest
import gacha.common.data.model.CheckoutResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface CheckoutApi {
    @POST("checkout")
    suspend fun checkout(@Body checkoutRequest: CheckoutRequest): CheckoutResponse

}
