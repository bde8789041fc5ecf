/*
 * Carries the email and password that are sent for a login.
 */
package gacha.common.data.model

data class LoginRequest(val email: String, val password: String)
