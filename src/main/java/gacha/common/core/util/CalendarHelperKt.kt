/*
 * Timestamp pattern whose quoted Z is literal text, not a parsed offset.
 */
package gacha.common.core.util

const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
