/*
 * Metadata holder whose tknToUsdFx, pntToUsdFx and welcomeTokens fields stay strings, not numbers.
 */
package gacha.common.data.model

data class MetadataResponse(
    var apiVersion: String?,
    var tknToUsdFx: String,
    var pntToUsdFx: String,
    var welcomeTokens: String,
    var hideOutOfStock: Boolean?
)
