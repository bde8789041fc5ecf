/*
 * Converts a Storefront metafield connection into a ProductMetadata. It first flattens each edge's
 * node into a MetadataField, then fills each named slot by looking up its key string in that list.
 */
package gacha.common.data.model

import com.dortalin.modelmapper.Mapper
import com.shopify.buy3.Storefront

class MetadataMapper : Mapper<Storefront.MetafieldConnection, ProductMetadata> {

    override fun map(input: Storefront.MetafieldConnection): ProductMetadata {
        // Each lookup scans the whole list and takes the first match. A duplicated key keeps its
        // earliest entry, and a key with no edge leaves its slot null. For example, edges keyed
        // only series and prize fill just those two slots.
        return input.edges.map { edge ->
            MetadataField(edge.node.key, edge.node.value, edge.node.description)
        }.let { metadata ->
            ProductMetadata(
                material = metadata.value(MetadataFieldKey.MATERIAL),
                series = metadata.value(MetadataFieldKey.SERIES),
                width = metadata.value(MetadataFieldKey.WIDTH),
                widthUnit = metadata.value(MetadataFieldKey.WIDTH_UNIT),
                height = metadata.value(MetadataFieldKey.HEIGHT),
                heightUnit = metadata.value(MetadataFieldKey.HEIGHT_UNIT),
                weight = metadata.value(MetadataFieldKey.WEIGHT),
                weightUnit = metadata.value(MetadataFieldKey.WEIGHT_UNIT),
                depth = metadata.value(MetadataFieldKey.DEPTH),
                depthUnit = metadata.value(MetadataFieldKey.DEPTH_UNIT),
                supplierName = metadata.value(MetadataFieldKey.SUPPLIER_NAME),
                supplierUrl = metadata.value(MetadataFieldKey.SUPPLIER_URL),
                subcategory = metadata.value(MetadataFieldKey.SUBCATEGORY),
                prize = metadata.value(MetadataFieldKey.PRIZE),
            )
        }
    }
}
