/*
 * Wraps one phone number under the field name phone_number.
 */
package gacha.common.data.model

data class VerifyPhoneNumberRequest(val phone_number: String)
