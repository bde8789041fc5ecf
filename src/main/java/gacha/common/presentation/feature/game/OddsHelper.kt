package gacha.common.presentation.feature.game

import gacha.common.data.model.Odd

class OddsHelper() {
    fun getOddsOrderedDesc(oddsList: List<OddViewModel>): MutableList<OddViewModel> {
        val multiplierSelector: (Odd) -> Double = {
            val multiplier = it.multiplier
            multiplier!!
        }

        // Sorts by ascending multiplier with null odds first. A non-null odd whose multiplier is
        // null throws.
        return oddsList.sortedBy { it.odd?.let(multiplierSelector) }.toMutableList()
    }
}
