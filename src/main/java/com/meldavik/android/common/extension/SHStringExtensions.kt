package com.meldavik.android.common.extension

/**
 * EXT: substringBeforeFirst
 *
 * @param delimiter The character(s) to split the string at.
 *
 * @param missingDelimiterValue The value to return if the delimiter is not found.
 *
 * @return The string before the delimiter. If no delimiter is found, [missingDelimiterValue] is
 * returned, which defaults to the entire string.
 */
fun String.substringBeforeFirst(
    delimiter: String,
    missingDelimiterValue: String = this
): String {
    // Only the first occurrence counts, so "a.b.c" with "." gives "a". An empty delimiter matches
    // at 0 and gives "".
    val index = this.indexOf(delimiter)
    return if (index != -1) {
        this.substring(range = 0 until index)
    } else {
        missingDelimiterValue
    }
}

/**
 * EXT: substringBetween
 *
 * @param beginDelimiter The character(s) to split the string at.
 *
 * @param endDelimiter The character(s) to split the string at.
 *
 * @param missingDelimiterValue The value to return if a delimiter is not found.
 *
 * @return The string between the begin delimiter and end delimiter. If either of the delimiters is
 * missing, or the end delimiter comes before the begin delimiter, [missingDelimiterValue] is returned.
 */
fun String.substringBetween(
    beginDelimiter: String,
    endDelimiter: String,
    missingDelimiterValue: String = this
): String {
    // The end delimiter is the first one after the begin delimiter's first character, so the same
    // delimiter on both sides, as in "'a'", finds its closing one.
    var stringBetween = missingDelimiterValue
    val beginIndex = this.indexOf(beginDelimiter)
    val endIndex = this.indexOf(endDelimiter, beginIndex + 1)
    // Validate
    if (beginIndex != -1
        && endIndex != -1
        && beginIndex <= endIndex
    ) {
        // Skips one character past beginIndex, which suits a one-character begin delimiter: "[ab]"
        // with "[" and "]" gives 0 and 3, so this returns "ab".
        stringBetween = this.substring((beginIndex + 1) until endIndex)
    }
    return stringBetween
}


/**
 * EXT: substringBeforeIndexUntilDelimiter
 *
 * Finds the substring before an [index] until a [delimiter] is found.
 *
 * @param index The [Int] index to start at.
 *
 * @param delimiter The character(s) to split the string at.
 *
 * @return The [SubstringWithDelimiterIndex] found.
 */
fun String.substringBeforeIndexUntilDelimiter(
    index: Int,
    delimiter: String = ""
): SubstringWithDelimiterIndex {
    // Walks left from index, which must lie inside the string. The comparison uses single
    // characters, so only a one-character delimiter can match, and the default "" never does.
    var currentIndex = index
    var lastIndex = 0
    var substring = StringBuilder()

    while (true) {
        // Start of the string reached without finding the delimiter.
        if (currentIndex < 0) {
            // Without a match, the walk ends after position 0, so delimiterIndex becomes 0. For
            // "abc" from index 2 this returns "abc" and 0.
            currentIndex = lastIndex
            break
        }
        if (this[currentIndex].toString() == delimiter) {
            break
        }
        substring.append(this[currentIndex].toString())
        lastIndex = currentIndex
        currentIndex--
    }

    // Reverse the substring.
    return SubstringWithDelimiterIndex(
        substring = substring
            .toString()
            .reversed()
            .toString(),
        index = currentIndex
    )
}

fun String.removeCharacter(character: String) =
    replace(oldValue = character, newValue = "")

/**
 * EXT: removeCharactersIf
 *
 * @param predicate This lambda expression has String receiver and returns Boolean.
 *
 * @return The [String] result that does not include characters matching the predicate.
 */
fun String.removeCharactersIf(predicate: String.() -> Boolean = { false }) = buildString {
    // The predicate sees each character as a one-character String. With the default predicate
    // every character is kept.
    for (i in this@removeCharactersIf.indices) {
        val character = this@removeCharactersIf[i]
        if (!character.toString().predicate()) {
            this@buildString.append(character)
        }
    }
}

/**
 * Pads chars at the end of a [String] to fill it at _least_ at [minLength] length, and crops it
 * to at most [maxLength] length.
 *
 * @param minLength The minimum [String] length.
 *
 * @param maxLength The maximum [String] length.
 *
 * @param completionChar The [String] to append to the original [String].
 */
fun String.cropToLengthInRange(
    minLength: Int,
    maxLength: Int,
    completionChar: String
) : String {
    // Padding and cropping never both happen. "ab" with min 4, max 6 and "0" becomes "ab00", and
    // "abcdefgh" with max 6 becomes "abcdef".
    return if (this.length < minLength) {
        this.plus(
            generateStringOfLength(minLength - this.length, completionChar)
        )
    } else {
        if (this.length > maxLength) {
            this.substring(startIndex = 0, endIndex = maxLength)
        } else {
            this
        }
    }
}

/**
 * Appends str length times, so the result is length times str's own length long. Zero or a
 * negative length appends nothing.
 */
private fun generateStringOfLength(length: Int, str: String): String = buildString {
    for (i in 0 until length) {
        this@buildString.append(str)
    }
}
