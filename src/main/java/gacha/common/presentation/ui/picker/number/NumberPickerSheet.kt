/*
 * Shows a bottom sheet with a number wheel limited to min and max and starting at value, and
 * reports the pick through callbacks. The factory builds the sheet and runs the block on it, where
 * the caller sets the callbacks before the sheet is shown. The numbers are read back from the
 * arguments whenever they are needed.
 */
package gacha.common.presentation.ui.picker.number

import android.os.Bundle
import androidx.core.os.bundleOf
import gacha.common.presentation.R
import gacha.common.presentation.ui.frag.BaseBottomSheet
import kotlinx.android.synthetic.main.number_picker.view.*

/**
 * The values live in arguments, so the system can recreate the sheet through its no-argument
 * constructor.
 */
class NumberPickerSheet() : BaseBottomSheet() {

    constructor(value: Int, min: Int, max: Int) : this() {
        arguments = bundleOf("value" to value, "min" to min, "max" to max)
    }

    // Each getter reads the arguments anew; a missing key reads as 0.
    private val value get() = requireArguments().getInt("value")
    private val min get() = requireArguments().getInt("min")
    private val max get() = requireArguments().getInt("max")

    override var layoutId: Int = R.layout.number_picker

    // Callbacks
    var onValueChange: ((Int) -> Unit)? = null
    var onDone: ((Int) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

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
        // The range is set before the value, and wrapping is off, so the wheel stops at min and
        // max.
        view!!.picker.minValue = min
        view!!.picker.maxValue = max
        view!!.picker.value = value
        view!!.picker.wrapSelectorWheel = false

        // The listener is attached only if onValueChange was set before the view was built.
        onValueChange?.let { onValueChange ->
            view!!.picker.setOnValueChangedListener { _, _, newVal ->
                onValueChange(newVal)
            }
        }

        view!!.btnDone.setOnClickListener {
            // Sends the wheel's value at the moment of the tap.
            onDone?.invoke(view!!.picker.value)

            dismiss()
        }

        view!!.btnCancel.setOnClickListener {
            onCancel?.invoke()

            dismiss()
        }
    }

    companion object {
        fun create(value: Int = 0, minValue: Int, max: Int, block: NumberPickerSheet.() -> Unit): NumberPickerSheet {
            return NumberPickerSheet(value, minValue, max).apply(block)
        }
    }
}
