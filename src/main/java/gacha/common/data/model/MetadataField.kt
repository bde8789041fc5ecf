/*
 * Holds one metadata entry as a mutable key, value and description, each of which may be null.
 */
package gacha.common.data.model

data class MetadataField(
    var key: String?,
    var value: String?,
    var description: String?
)
