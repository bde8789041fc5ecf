/*
 * Pins the string helpers' edge rules and the conversion between cent amounts and signed dollar
 * text.
 */
package com.meldavik.android.common

import com.meldavik.android.common.extension.SubstringWithDelimiterIndex
import com.meldavik.android.common.extension.cropToLengthInRange
import com.meldavik.android.common.extension.removeCharactersIf
import com.meldavik.android.common.extension.substringBeforeFirst
import com.meldavik.android.common.extension.substringBeforeIndexUntilDelimiter
import com.meldavik.android.common.extension.substringBetween
import com.meldavik.android.common.util.fromCents
import com.meldavik.android.common.util.toCents
import org.junit.Assert.assertEquals
import org.junit.Test

class TextRulesTest {

    @Test
    fun substringsStopAtTheFirstDelimiter() {
        assertEquals("a", "a.b.c".substringBeforeFirst("."))
        assertEquals("abc", "abc".substringBeforeFirst("."))
        assertEquals("ab", "x[ab]y".substringBetween("[", "]"))
        // The end delimiter comes before the start here, so the default is returned. With equal
        // delimiters, the end is searched for after the start.
        assertEquals("none", "]ab[".substringBetween("[", "]", "none"))
        assertEquals("v", "k='v'".substringBetween("'", "'"))
    }

    @Test
    fun substringBeforeIndexWalksBackToTheDelimiter() {
        // From index 4 the search walks back to the comma at 2 and returns the text after it
        // through index 4, giving cd. With no comma, the delimiter index is 0 and the text runs
        // from 0 through index 2.
        assertEquals(SubstringWithDelimiterIndex("cd", 2), "ab,cd".substringBeforeIndexUntilDelimiter(4, ","))
        assertEquals(SubstringWithDelimiterIndex("abc", 0), "abc".substringBeforeIndexUntilDelimiter(2, ","))
    }

    @Test
    fun removeAndCrop() {
        assertEquals("abc", "a1b2c3".removeCharactersIf { this[0].isDigit() })
        // A string that is too short is padded with the filler up to the minimum of 4, and one
        // that is too long is cut to the maximum of 6.
        assertEquals("ab00", "ab".cropToLengthInRange(4, 6, "0"))
        assertEquals("abcdef", "abcdefgh".cropToLengthInRange(4, 6, "0"))
    }

    @Test
    fun centsAreReadAndWrittenWithSignAndGrouping() {
        // The sign, dollar sign and grouping comma are read off, and an empty string gives 0.
        assertEquals(-125007L, toCents("-$1,250.07"))
        assertEquals(0L, toCents(""))
        assertEquals("$1,250.07", fromCents(125007))
        assertEquals("-$5.10", fromCents(-510))
        assertEquals("$0.00", fromCents(null))
    }
}
