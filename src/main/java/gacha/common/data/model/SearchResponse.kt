/*
 * Wraps a list of search entries together with its limit, skip and total numbers.
 */
package gacha.common.data.model

data class SearchResponse(
    val data: List<SearchData>,
    val limit: Int,
    val skip: Int,
    val total: Int
)
