/*
 * Carries a phone verification reply whose number and sid may each be null.
 */
package gacha.common.data.model

data class VerifyPhoneNumberResponse(
    val phone_number: String?,
    val verification_sid: String?,
)
