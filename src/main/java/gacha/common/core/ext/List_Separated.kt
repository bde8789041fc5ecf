/*
 * Joins non-empty string forms with separator plus space, then suffix: ["a", null, "", "b"] with
 * "," and "." gives "a, b.".
 */
package gacha.common.core.ext

fun <T> List<T>.separated(separator: String, suffix: String? = ""): String {
    val strings = this.filterNotNull()
        .map { it.toString() }
        .filter { it.isNotEmpty() }

    if (strings.isEmpty()) return ""
    val joinedString = strings.reduce { acc, x -> "$acc$separator" + " " + x }
    return if (joinedString.isNotEmpty()) (joinedString + (suffix ?: "")) else joinedString
}
