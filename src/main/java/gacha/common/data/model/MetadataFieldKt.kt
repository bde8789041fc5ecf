/*
 * Finds the first field whose key equals the enum's string, or returns null.
 */
@file:JvmName("MetadataFieldKt")

package gacha.common.data.model

fun List<MetadataField>.value(key: MetadataFieldKey): MetadataField? {
    return firstOrNull { it.key == key.value }
}
