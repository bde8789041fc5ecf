/*
 * Holds fourteen nullable MetadataField values for a product: material, series, each dimension
 * with its unit, supplier name and URL, subcategory and prize.
 */
package gacha.common.data.model

data class ProductMetadata (

    val material: MetadataField?,
    val series: MetadataField?,
    val width: MetadataField?,
    val widthUnit: MetadataField?,
    val height: MetadataField?,
    val heightUnit: MetadataField?,
    val weight: MetadataField?,
    val weightUnit: MetadataField?,
    val depth: MetadataField?,
    val depthUnit: MetadataField?,
    val supplierName: MetadataField?,
    val supplierUrl: MetadataField?,
    val subcategory: MetadataField?,
    val prize: MetadataField?

)
