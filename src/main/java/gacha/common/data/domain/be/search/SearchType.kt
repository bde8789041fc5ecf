/*
 * Search entry kinds whose names SearchRepo matches against each entry's type string.
 */
package gacha.common.data.domain.be.search

internal enum class SearchType {
    SUGGESTED,
    FEATURED,
    RECENT
}
