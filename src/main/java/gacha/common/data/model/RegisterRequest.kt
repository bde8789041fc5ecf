/*
 * Bundles email, first name, last name and password as non-null strings.
 */
package gacha.common.data.model

data class RegisterRequest(
    val email: String,
    val firstName: String,
    val lastName: String,
    val password: String
)
