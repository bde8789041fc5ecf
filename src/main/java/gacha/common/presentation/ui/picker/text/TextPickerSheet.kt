/*
 * Shows a bottom sheet whose wheel labels each position with a string from the list, limits
 * positions to min and max, starts at selectedValue, and reports the chosen position as an Int.
 * The factory runs the caller's block, which sets the callbacks, on a freshly built sheet. The
 * sheet has no cancel callback, so Cancel reports -1 through onDone, and onDone must tell -1 apart
 * from a real position.
 */
package gacha.common.presentation.ui.picker.text

import android.os.Bundle
import androidx.core.os.bundleOf
import gacha.common.presentation.R
import gacha.common.presentation.ui.frag.BaseBottomSheet
import kotlinx.android.synthetic.main.number_picker.view.*

/**
 * The values live in arguments, so the system can recreate the sheet through its no-argument
 * constructor.
 */
class TextPickerSheet() : BaseBottomSheet() {

    // The list is copied into an ArrayList for the bundle; max comes before min here and in
    // create.
    constructor(list: List<String>, max: Int, min: Int, selectedValue: Int) : this() {
        arguments = bundleOf("list" to ArrayList(list), "max" to max, "min" to min, "selectedValue" to selectedValue)
    }

    // A missing list reads as empty.
    private val list get() = requireArguments().getStringArrayList("list").orEmpty()
    private val max get() = requireArguments().getInt("max")
    private val min get() = requireArguments().getInt("min")
    private val selectedValue get() = requireArguments().getInt("selectedValue")

    override var layoutId: Int = R.layout.number_picker

    // Callbacks
    var onValueChange: ((Int) -> Unit)? = null
    var onDone: ((Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has lost its callbacks, so it closes rather than pick for no one.
        if (onDone == null) dismiss()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        setup()
    }

    private fun setup() {
        view!!.picker.minValue = min
        view!!.picker.maxValue = max
        // The labels are set after the range, one label per position from min to max; with min 0
        // and max 2, the labels at indices 0, 1 and 2 are shown.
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
            // -1 tells the caller that the user cancelled.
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
            return TextPickerSheet(list, maxValue, minValue, selectedValue).apply(block)
        }
    }
}
