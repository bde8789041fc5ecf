package gacha.common.presentation.ui.picker.text

import gacha.common.presentation.R
import gacha.common.presentation.ui.frag.BaseBottomSheet
import kotlinx.android.synthetic.main.number_picker.view.*

class TextPickerSheet(
    private val list: List<String>,
    private val max: Int,
    private val min: Int,
    private val selectedValue: Int,
) : BaseBottomSheet() {

    override var layoutId: Int = R.layout.number_picker

    // Callbacks
    var onValueChange: ((Int) -> Unit)? = null
    var onDone: ((Int) -> Unit)? = null

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setup()
    }

    private fun setup() {
        // Range is set before displayedValues and value: the picker needs at least max - min + 1
        // labels and clamps value into the range.
        view!!.picker.minValue = min
        view!!.picker.maxValue = max
        view!!.picker.displayedValues = list.toTypedArray()
        view!!.picker.value = selectedValue
        view!!.picker.wrapSelectorWheel = false

        onValueChange?.let { onValueChange ->
            view!!.picker.setOnValueChangedListener { _, _, newVal ->
                onValueChange(newVal)
            }
        }

        view!!.btnDone.setOnClickListener {
            onDone?.invoke(view!!.picker.value)

            dismiss()
        }

        view!!.btnCancel.setOnClickListener {
            // Cancel reports -1 through onDone, so callers must treat -1 as no selection.
            onDone?.invoke(-1)

            dismiss()
        }

    }

    companion object {
        fun create(
            list: List<String>,
            maxValue: Int = 0,
            minValue: Int,
            selectedValue: Int,
            block: TextPickerSheet.() -> Unit,
        ): TextPickerSheet {
            // Arguments are passed positionally in constructor order, max before min.
            return TextPickerSheet(list, maxValue, minValue, selectedValue).apply(block)
        }
    }
}
