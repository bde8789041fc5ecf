package gacha.common.presentation.ui.chip

import androidx.core.content.ContextCompat

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import gacha.common.presentation.R

fun ChipGroup.add(list: List<String>, selectFirst: Boolean = true) {
    // With an empty list no chip is added and none is selected, so getChildAt is never reached
    // on an empty group.
    if (list.isEmpty()) return

    list.forEach {
        val chip = Chip(context)

        chip.text = it
        chip.isClickable = true
        chip.isCheckable = true
        chip.setBackgroundResource(R.drawable.rectangle_selected)

        // Set shape
        val model = chip.shapeAppearanceModel.toBuilder().setAllCornerSizes(0f).build()
        chip.shapeAppearanceModel = model

        chip.setChipStrokeColorResource(R.color.black_light)
        chip.chipStrokeWidth = 2f
        chip.setChipBackgroundColorResource(R.color.bg_chip_state_list)
        chip.chipBackgroundColor = ContextCompat.getColorStateList(context, R.color.bg_chip_state_list)
        chip.setTextColor(ContextCompat.getColorStateList(context, R.color.chip_text_state_list))
        chip.isChipIconVisible = false
        chip.isCheckedIconVisible = false
        chip.setTextAppearance(R.style.TA_AvenirBook_14)
        this.addView(chip)
    }

    // Marks the first of the chips just added, after any the group already had, and checks it so
    // checked-state lookups see it.
    if(selectFirst)
        (this.getChildAt(childCount - list.size) as Chip).apply { isSelected = true; isChecked = true }
}
