/*
 * Names the supported social sign-in providers for an account.
 */
package gacha.common.data.model

enum class AccountType {
    FACEBOOK,
    GOOGLE
}
