package gacha.common.data.util

import gacha.common.data.pref.SharedPref
import org.koin.java.KoinJavaComponent
import java.text.NumberFormat
import kotlin.math.roundToInt

/**
 * Turns a USD [amount] into points at the metadata's points-to-USD rate: 5.0 at a rate of 0.05
 * is 100 points a unit, and [quantity] units make the total.
 */
class ProductPointsHelper(private val amount: String?, private val quantity: Int = 1) {

    fun singleItemPoint(): Int {
        val rate = KoinJavaComponent.get(SharedPref::class.java).metadata?.pntToUsdFx?.toDouble() ?: 1.0
        return ((amount?.toDouble() ?: 0.0) / rate).roundToInt()
    }

    fun points(): Int = singleItemPoint() * quantity

    fun description(): String = "${NumberFormat.getIntegerInstance().format(points())} pts"
}
