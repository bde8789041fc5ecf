/*
 * Lists the sort choices shown to the user, each with a label string resource and an index, and
 * turns an index back into a sort key string.
 */
package gacha.feature.shop.search.executedsearch.sort

import android.content.Context
import gacha.feature.shop.R

/**
 * Each index equals the constant's declaration order, 0 to 6, and getIndex matches against these
 * values.
 */
enum class SortOption(val res: Int, val index: Int) {
    BEST_SELLING(R.string.sort_by_best_selling, 0),
    HIGH_TO_LOW(R.string.sort_by_price_high_to_low, 1),
    LOW_TO_HIGH(R.string.sort_by_price_low_to_high, 2),
    PRODUCT_NAME_ASCENDING(R.string.sort_by_product_name_a_z, 3),
    PRODUCT_NAMED_DESCENDING(R.string.sort_by_product_name_z_a, 4),
    NEWEST(R.string.sort_by_newest, 5),
    OLDEST(R.string.sort_by_oldest, 6);

    fun getTitle(context: Context): String = context.getString(res)

    companion object {
        // Maps a position to its key: for example, 1 gives products_price_desc. Any other value,
        // including NO_POSITION (-1) from an empty selection, falls back to products.
        fun getIndex(index: Int): String {
            return when (index) {
                BEST_SELLING.index -> {
                    "products_recently_ordered_count_desc"
                }
                HIGH_TO_LOW.index -> {
                    "products_price_desc"
                }
                LOW_TO_HIGH.index -> {
                    "products_price_asc"
                }
                PRODUCT_NAME_ASCENDING.index -> {
                    "products_title_asc"
                }
                PRODUCT_NAMED_DESCENDING.index -> {
                    "products_title_desc"
                }
                NEWEST.index -> {
                    "products_newest_desc"
                }
                OLDEST.index -> {
                    "products_newest_asc"
                }
                else -> {
                    "products"
                }
            }
        }
    }
}
