/*
 * Tells querying by collection apart from querying by search.
 */
package gacha.feature.shop

enum class QueryMode {
    COLLECTION,
    SEARCH
}
