/*
 * Pins two core helpers: BigDecimal.round(scale, up) and the list-joining extensions, including
 * their empty-input results.
 */
package gacha.common.core

import gacha.common.core.ext.reduceWithLine
import gacha.common.core.ext.separated
import gacha.common.core.util.round
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class CoreRulesTest {

    @Test
    fun roundUpGoesAwayFromZeroAndDownTruncates() {
        assertEquals(BigDecimal("1.24"), BigDecimal("1.231").round(2, true))
        assertEquals(BigDecimal("1.23"), BigDecimal("1.239").round(2, false))
        // Rounding up moves away from zero, so 1.231 becomes 1.24 and -1.231 becomes -1.24, while
        // rounding down cuts 1.239 to 1.23.
        assertEquals(BigDecimal("-1.24"), BigDecimal("-1.231").round(2, true))
    }

    @Test
    fun listsJoinWithoutEmptyItems() {
        // Null and empty items are dropped; the items are joined with the separator followed by a
        // space, and the end mark is added last, giving "1, 2." here.
        assertEquals("1, 2.", listOf(1, null, "", 2).separated(",", "."))
        // An empty list gives an empty string, with no end mark.
        assertEquals("", emptyList<String>().separated(","))
        assertEquals("a\nb", listOf("a", "b").reduceWithLine())
        assertEquals("", emptyList<String>().reduceWithLine())
    }
}
