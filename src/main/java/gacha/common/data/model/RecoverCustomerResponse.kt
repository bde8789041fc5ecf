/*
 * Carries only a nullable error message returned for a customer recovery.
 */
package gacha.common.data.model

data class RecoverCustomerResponse(
    val errorMessage: String?
)
