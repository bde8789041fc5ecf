/*
 * Mutable checkout line holding BigDecimal totalPrice and price with quantity; product details and
 * variantId may be null.
 */
package gacha.common.data.model

import java.math.BigDecimal

data class CheckoutItem (
        var totalPrice: BigDecimal,
        var lineItemId: String,
        var quantity: Int,
        var price: BigDecimal,
        var productTitle: String?,
        var productDescriptionHtml: String?,
        var productImage: String?,
        var variantId: String?
)
