/*
 * Converts a Shopify Storefront checkout line item edge into the app's CartItem by reading the
 * edge's node and its variant. When variant data is missing, fields fall back to empty strings,
 * zero, false or null, and the product id falls back to the line item id. Metafields pass through
 * MetadataMapper, the total comes from ProductPointsHelper, and color and size come from the
 * variant's selected options.
 */
package gacha.common.data.model.cart

import com.dortalin.modelmapper.Mapper
import com.shopify.buy3.Storefront
import gacha.common.data.model.Constants
import gacha.common.data.model.MetadataMapper
import gacha.common.data.util.ProductPointsHelper
import java.util.Locale

class LineItemToCartItem : Mapper<Storefront.CheckoutLineItemEdge, CartItem> {
    override fun map(input: Storefront.CheckoutLineItemEdge): CartItem {
        // Stays null when the variant, its product or the metafields are absent, so CartItem
        // receives null metadata rather than an empty mapping.
        val metadata =
            input.node.variant?.product?.metafields?.let { MetadataMapper().map(it)
            }

        // The type is always REMOTE because every item built here comes from the remote checkout;
        // totalPrice is computed from the unit amount and the quantity.
        return CartItem(
            productId = input.node.variant?.product?.id?.toString() ?: input.node?.id?.toString(),
            description = input.node?.variant?.product?.description ?: "",
            lineItemId = input.node.id.toString(),
            price = input.node.variant?.priceV2?.amount,
            productImage = input.node?.variant?.image?.transformedSrc ?: "",
            quantity = input.node.quantity,
            title = input.node.title,
            totalPrice = ProductPointsHelper(input.node.variant?.priceV2?.amount, input.node.quantity).points(),
            variantId = input.node?.variant?.id?.toString() ?: "",
            weightUnit = input.node.variant?.weightUnit?.name,
            weight = input.node.variant?.weight,
            type = CartItem.Type.REMOTE,
            availableQuantity = input.node?.variant?.quantityAvailable ?: 0,
            currentlyNotInStock = input.node?.variant?.currentlyNotInStock ?: false,
            compareAtPrice = input.node?.variant?.compareAtPriceV2?.amount,
            color = input.node?.variant?.selectedOptions?.firstOrNull {
                // The first option whose lowercased name equals the constant wins, and its value
                // is lowercased too, so "Red" becomes "red".
                it.name.lowercase(Locale.getDefault()) == Constants.colorOptionName.value
            }?.value?.lowercase(Locale.getDefault()),
            size = input.node?.variant?.selectedOptions?.firstOrNull {
                // Size uses the same first-match rule; with no matching option or no variant, size
                // is null.
                it.name.lowercase(Locale.getDefault()) == Constants.sizeOptionName.value
            }?.value?.lowercase(Locale.getDefault()),
            metadata = metadata
        )
    }
}
