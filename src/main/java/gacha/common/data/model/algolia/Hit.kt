/*
 * Holds one search result record as an immutable value: product text, prices, stock figures, tags,
 * image links and timestamps, with the timestamps and weight kept as plain strings.
 */
package gacha.common.data.model.algolia

/**
 * Every property is non-nullable with no default, so each one must be given when building a hit,
 * and equality, hashing and copy use all of them.
 */
data class Hit(
    val _tags: List<String>,
    val barcode: String,
    val body_html_safe: String,
    val compare_at_price: Double,
    val created_at: String,
    val grams: Int,
    val handle: String,
    val id: Long,
    val image: String,
    val inventory_available: Boolean,
    val inventory_management: String,
    val inventory_management_shopify: Int,
    val inventory_policy: String,
    val inventory_quantity: Int,
    val named_tags_names: List<String>,
    val objectID: String,
    val option_names: List<String>,
    val position: Int,
    val price: Double,
    val price_range: String,
    val price_ratio: Double,
    val product_image: String,
    val product_type: String,
    val published_at: String,
    val sku: String,
    val tags: List<String>,
    val title: String,
    val updated_at: String,
    val weight: String
)
