/*
 * Describes one search entry; only title and type must be given, the rest default to empty or
 * zero.
 */
package gacha.common.data.model

data class SearchData(
    val categoryId: String = "",
    val color: String = "",
    val id: String = "",
    val sort: String = "",
    val sortIndex: Int = 0,
    val title: String,
    val type: String
)
