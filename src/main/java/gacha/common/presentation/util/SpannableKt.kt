/*
 * Turns a string into styled text. Each regex match is replaced by itself minus its first and last
 * character, and that inner text is colored and, if asked, bolded.
 */
@file:JvmName("SpannableKt")

package gacha.common.presentation.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import java.util.regex.Matcher
import java.util.regex.Pattern

fun String.makeSpannable(regex: String, color: Int, bold: Boolean = false): SpannableStringBuilder {
    val textBuffer = StringBuffer()
    val spannableString = SpannableStringBuilder()
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)

    while (matcher.find()) {
        // Cleared on each pass, so only the text since the previous match plus this replacement
        // gets appended.
        textBuffer.setLength(0)
        val match = matcher.group()
        // Drops one character from each end, e.g. a match [Gold] becomes Gold, so the regex must
        // match at least two characters.
        val value = match.substring(1, match.length - 1)
        // Quoted, so a dollar sign or backslash in the token stays text, not a group reference.
        matcher.appendReplacement(textBuffer, Matcher.quoteReplacement(value))
        spannableString.append(textBuffer.toString())

        // The replacement was appended last, so the span covers the final value.length characters.
        val start = spannableString.length - value.length
        spannableString.setSpan(ForegroundColorSpan(color), start, spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        if (bold) {
            spannableString.setSpan(StyleSpan(Typeface.BOLD), start, spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    textBuffer.setLength(0)
    // Adds the text after the last match, or the whole string when nothing matched.
    matcher.appendTail(textBuffer)
    spannableString.append(textBuffer.toString())
    return spannableString
}
