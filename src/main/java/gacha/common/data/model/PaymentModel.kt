/*
 * Holds a vault id, type, payment data string and required billing address.
 */
package gacha.common.data.model

data class PaymentModel(
    val vaultId: String? = null,
    val type: String? = null,
    val paymentData: String? = null,
    val billingAddress: BillingAddressModel
)
