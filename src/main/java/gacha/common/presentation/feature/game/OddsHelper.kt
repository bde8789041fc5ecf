package gacha.common.presentation.feature.game

import gacha.common.data.model.Odd

class OddsHelper() {
    fun getOddsOrderedDesc(oddsList: List<OddViewModel>): MutableList<OddViewModel> {
        val multiplierSelector: (Odd) -> Double = {
            it.multiplier!!
        }

        // Sorts by descending multiplier with null odds last. A non-null odd whose multiplier is
        // null throws.
        return oddsList.sortedByDescending { it.odd?.let(multiplierSelector) }.toMutableList()
    }
}
