/*
 * Adds read helpers on Storefront.Product that pull price, image, SKU and option values from its
 * variant list, mostly from the first variant.
 */
package gacha.common.data.model

import com.shopify.buy3.Storefront

/**
 * Sorts variants by numeric price and returns the cheapest amount string; an amount that fails to
 * parse sorts first as null and wins.
 */
fun Storefront.Product.price(): String? =
    variants?.edges?.sortedBy { it.node?.priceV2?.amount?.toDoubleOrNull() }?.firstOrNull()?.node?.priceV2?.amount


fun Storefront.Product.setPrice(): String? =
    variants?.edges?.sortedBy { it.node?.priceV2?.amount?.toDoubleOrNull() }?.firstOrNull()?.node?.priceV2?.amount


fun Storefront.Product.images(): List<String> = images.edges.map { it.node.transformedSrc }
fun Storefront.Product.firstImage(): String = images().firstOrNull() ?: ""
fun Storefront.Product.getSku() = variants?.edges?.firstOrNull()?.node?.sku
fun Storefront.Product.getDiamondsValue() = variants?.edges?.firstOrNull()?.node?.selectedOptions?.firstOrNull()?.value
val Storefront.Product.selectedOptions get() = variants?.edges?.firstOrNull()?.node?.selectedOptions?.toList()
