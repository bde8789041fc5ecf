/*
 * Enum whose value holds the lowercase size and color option names.
 */
package gacha.common.data.model

enum class Constants(val value: String) {
    sizeOptionName("size"),
    colorOptionName("color")
}
