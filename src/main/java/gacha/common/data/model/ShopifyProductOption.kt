/*
 * Maps the two product options to the text labels Color and Size.
 */
package gacha.common.data.model

enum class ShopifyProductOption(val value: String) {
    COLOR("Color"),
    SIZE("Size")
}
