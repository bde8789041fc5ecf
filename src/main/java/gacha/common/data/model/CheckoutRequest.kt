/*
 * Pairs a checkout ID string with a PaymentModel; both are required.
 */
package gacha.common.data.model

data class CheckoutRequest(
    val checkoutId:String,
    val payment:PaymentModel
)
