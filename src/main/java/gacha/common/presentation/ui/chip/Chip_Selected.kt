/*
 * Scans a ChipGroup's children in order for the first checked chip and returns it or its index, or
 * null when none is checked. Every child must be a Chip, or the cast throws.
 */
package gacha.common.presentation.ui.chip

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

fun ChipGroup.firstSelected(): Chip? {
    for (i in 0 until this.childCount) {
        val chip = this.getChildAt(i) as Chip
        if (chip.isChecked) {
            return chip
        }
    }

    return null
}

fun ChipGroup.indexOfFirstCheckedChip(): Int? {
    for (i in 0 until this.childCount) {
        val chip = this.getChildAt(i) as Chip
        if (chip.isChecked) {
            return i
        }
    }

    return null
}
