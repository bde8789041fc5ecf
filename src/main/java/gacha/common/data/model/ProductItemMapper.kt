/*
 * Converts a Storefront product into a ProductItem in one pass: variant edges become
 * ShopifyProductVariant entries, collections give a series name, metafields go through
 * MetadataMapper, and options matched against the Constants size and color names give lowercase
 * option lists.
 */
package gacha.common.data.model

import com.dortalin.modelmapper.Mapper
import com.shopify.buy3.Storefront
import java.util.Locale

/**
 * Flattens a Storefront product into a ProductItem, keeping the raw product as shopifyProduct.
 */
class ProductItemMapper : Mapper<Storefront.Product, ProductItem> {

    override fun map(input: Storefront.Product): ProductItem {
        // Null variants or edges give an empty list; each variant's size and color come from the
        // selected option whose lowercased name equals the Constants value, lowercased, or null if
        // none matches.
        val variants: List<ShopifyProductVariant> = input.variants?.edges?.map {
            ShopifyProductVariant(
                id = it.node.id.toString(),
                title = it.node.title,
                selectedOptions = it.node.selectedOptions ?: listOf(),
                size = it.node.selectedOptions?.find { it.name.lowercase(Locale.getDefault()) == Constants.sizeOptionName.value }?.value?.lowercase(Locale.getDefault()),
                color = it.node.selectedOptions?.find { it.name.lowercase(Locale.getDefault()) == Constants.colorOptionName.value }?.value?.lowercase(Locale.getDefault()) ,
                weight = "${it.node.weight}",
                weightUnit = it.node.weightUnit.toString(),
                SKUId = it.node.sku,
                quantityAvailable = it.node.quantityAvailable,
                price = it.node.priceV2.amount.toDouble(),
                compareAtPrice = it.node.compareAtPriceV2?.amount?.toDouble()
            )
        } ?: listOf()

        // "all products" is a catch-all collection, so the next one names the series
        val collectionName =
            if (input.collections?.edges?.firstOrNull()?.node?.title?.lowercase(Locale.getDefault()) == KEY_ALL_PRODUCTS)
                // When the first title lowercased matches KEY_ALL_PRODUCTS, the second title is
                // used; a lone catch-all or no collections gives an empty string.
                input.collections?.edges?.getOrNull(1)?.node?.title ?: ""
            else
                input.collections?.edges?.firstOrNull()?.node?.title ?: ""

        val metadata = MetadataMapper().map(input.metafields)

        // Sums stock over all variants with null counted as 0, so 3, null and 2 give 5; reduce
        // needs at least one variant edge.
        val quantity = input.variants.edges.map { it.node.quantityAvailable ?: 0 }.reduce { acc, i -> acc + i }
        // Takes the values of the first option whose lowercased name equals the color constant;
        // with no such option the list is empty, and the size lookup below works the same way.
        val availableColors = input.options.firstOrNull {
            it.name.lowercase(Locale.getDefault()) == Constants.colorOptionName.value }
            ?.values?.map { it.lowercase(Locale.getDefault()) } ?: listOf()

        val availableSize = input.options.firstOrNull {
            it.name.lowercase(Locale.getDefault()) == Constants.sizeOptionName.value }
            ?.values?.map { it.lowercase(Locale.getDefault()) } ?: listOf()

        return ProductItem(
            id = input.id.toString(),
            title = input.title,
            description = input.description,
            options = input.options ?: listOf(),
            price = input.price(),
            images = input.images(),
            variants = variants,
            collection = collectionName,
            shopifyProduct = input,
            quantityAvailable = quantity,
            sizeOptions = availableSize,
            colorOptions = availableColors,
            metadata = metadata
        )
    }
}
