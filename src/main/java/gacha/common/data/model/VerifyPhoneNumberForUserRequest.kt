/*
 * Pairs a phone number with a verification code as request fields.
 */
package gacha.common.data.model

data class VerifyPhoneNumberForUserRequest(
    val phone_number: String,
    val code: String
)
