/*
 * Changes a BigDecimal's scale, either truncating toward zero or rounding away from zero.
 */
package gacha.common.core.util

import java.math.BigDecimal

object BigDecimalRoundHelper {

    fun round(d: BigDecimal, scale: Int, roundUp: Boolean): BigDecimal {
        // For example, 1.231 at scale 2 gives 1.24 when roundUp is true and 1.23 when it is false.
        val mode = if (roundUp)
            BigDecimal.ROUND_UP
        else
            BigDecimal.ROUND_DOWN
        return d.setScale(scale, mode)
    }
}
