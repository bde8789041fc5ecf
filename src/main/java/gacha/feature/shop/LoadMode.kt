/*
 * Lists load modes, and FETCH is the only value.
 */
package gacha.feature.shop

enum class LoadMode {
    FETCH
}
