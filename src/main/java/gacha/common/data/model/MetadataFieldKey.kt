/*
 * Maps each product metadata slot to the key string it is looked up by. Matching is
 * case-sensitive, so SUPPLIER_URL only matches a key spelled exactly supplier_URL.
 */
package gacha.common.data.model

enum class MetadataFieldKey(val value: String) {
    MATERIAL("material"),
    SERIES("series"),
    HEIGHT("height"),
    HEIGHT_UNIT("height_unit"),
    DEPTH("depth"),
    DEPTH_UNIT("depth_unit"),
    WIDTH("width"),
    WIDTH_UNIT("width_unit"),
    WEIGHT("weight"),
    WEIGHT_UNIT("weight_unit"),
    SUPPLIER_NAME("supplier_name"),
    SUPPLIER_URL("supplier_URL"),
    SUBCATEGORY("subcategory"),
    PRIZE("prize")
}
