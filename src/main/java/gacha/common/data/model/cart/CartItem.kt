/*
 * Models one cart entry built from Shopify line-item fields, and derives a discount percentage and
 * point values from its price strings.
 */
package gacha.common.data.model.cart

import gacha.common.data.model.ProductMetadata
import gacha.common.data.util.ProductPointsHelper

data class CartItem(
    var productId: String? = null,
    var description: String? = null,
    var lineItemId: String = "",
    var price: String? = null,
    var productImage: String? = null,
    var quantity: Int = 0,
    var title: String? = null,
    var totalPrice: Int? = null,
    var variantId: String = "",
    var weightUnit: String? = null,
    var weight: Double? = null,
    var type: Type,
    var availableQuantity: Int = 0,
    var compareAtPrice: String? = null,
    var currentlyNotInStock: Boolean = false,
    var color: String? = null,
    var size: String? = null,
    var metadata: ProductMetadata? = null
    ) {

    /**
     * These are computed once at construction, so later changes to price or compareAtPrice do not
     * update them; a non-numeric price string throws NumberFormatException.
     */
    private var lowestPriceValue = price?.toDouble()
    /**
     * Without a compare-at price this falls back to price, which gives a zero discount.
     */
    private var lowestCompareAtPriceValue = compareAtPrice?.toDouble() ?: price?.toDouble()
    // Discount of the price relative to the compare-at price, in percent
    private var discountPercentValue = (1 - ((lowestPriceValue ?: 1.0) / (lowestCompareAtPriceValue ?: 1.0))) * 100
    /**
     * Example: price 75 and compare-at 100 give (1 - 0.75) * 100 = 25, formatted as "25".
     */
    var discountPercent = "%.0f".format(discountPercentValue)

    fun isDiscounted() = discountPercentValue > 0

    fun priceInPoints() = ProductPointsHelper(this.price).points()

    fun discountInPoints() = ProductPointsHelper(lowestCompareAtPriceValue?.toString()).points()


    enum class Type{
        REMOTE,LOCAL,EMPTY
    }

}
