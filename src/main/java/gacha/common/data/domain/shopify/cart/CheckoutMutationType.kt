/*
 * Names the two kinds of checkout mutation: create and replace.
 */
package gacha.common.data.domain.shopify.cart

enum class CheckoutMutationType {
    CREATE,
    REPLACE
}
