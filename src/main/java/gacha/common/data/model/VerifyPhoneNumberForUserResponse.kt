/*
 * Holds a nullable status string, which stays null when the status is absent.
 */
package gacha.common.data.model

data class VerifyPhoneNumberForUserResponse(
    val status: String?,
)
