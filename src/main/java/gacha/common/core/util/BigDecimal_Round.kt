/*
 * Extension that lets any BigDecimal call BigDecimalRoundHelper.round directly.
 */
package gacha.common.core.util

import java.math.BigDecimal

fun BigDecimal.round(scale: Int, roundUp: Boolean) : BigDecimal {
    return BigDecimalRoundHelper.round(this, scale, roundUp)
}
