/*
 * Sign-in kinds; name() and valueOf use the lower-case names exactly as written.
 */
package gacha.common.data.util

enum class LoginType { email, fb, google }
