/*
 * One filter choice whose isChecked flag adapters flip in place.
 */
package gacha.feature.shop.search.executedsearch.filter

data class FilterOption(
    val label: String,
    val index: Int,
    val filterValue: String,
    var isChecked: Boolean = false)
