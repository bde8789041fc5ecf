/*
 * Pairs an odd with a play cost and turns them into display strings.
 */
package gacha.common.presentation.feature.game

import gacha.common.data.model.Odd

data class OddViewModel(
    val odd: Odd?,
    val cost: Double,
    val oddPercent: String,
) {
    fun earnings(): String {
        // For example, cost 100 and multiplier 1.5 give "150"; rint rounds halves to even, and a
        // null odd gives "0".
        return Math.rint(cost * (odd?.multiplier ?: 0.0)).toInt().toString()
    }

    fun multiplier(): String {
        return odd?.multiplier?.let { "x${it}" } ?: ""
    }

    fun odds(): String {
        return oddPercent
    }
}
