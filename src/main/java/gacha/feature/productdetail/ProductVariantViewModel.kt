/*
 * One variant chip: its shown title, size, color, remaining stock and optional hex color.
 */
package gacha.feature.productdetail

data class ProductVariantViewModel(
    val title: String?,
    val size: String?,
    val color: String?,
    val isNotAvaliable: Boolean,
    val quantityAvailable: Int,
    var hex: String? = null
)
