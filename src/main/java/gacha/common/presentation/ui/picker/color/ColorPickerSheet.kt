/*
 * Shows a bottom sheet with a vertical carousel of colour cards limited to the names passed in,
 * and reports the picked name through onDone or a cancel through onCancel. Callers go through
 * create, which stores the names in arguments and then runs a block that sets the callbacks. Once
 * the view exists, the full colour table is read from a raw JSON resource and narrowed to the
 * requested names, each paired with its hex, before it reaches the adapter. A card tap, Done or
 * Cancel each ends by dismissing the sheet.
 */
package gacha.common.presentation.ui.picker.color

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener
import com.azoft.carousellayoutmanager.CenterScrollListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import gacha.common.core.ext.disposeBy
import gacha.common.presentation.R
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.frag.BaseBottomSheet

/**
 * The colour names live in arguments, so the system can recreate the sheet through its
 * no-argument constructor.
 */
class ColorPickerSheet() : BaseBottomSheet() {

    constructor(colorsVarient: List<String>) : this() {
        arguments = bundleOf("colorsVarient" to ArrayList(colorsVarient))
    }

    /**
     * Yields an empty list when the key is absent, but requireArguments throws if the sheet has no
     * arguments bundle at all.
     */
    private val colorsVarient get() = requireArguments().getStringArrayList("colorsVarient").orEmpty()

    companion object {
        fun create(
            colorsList: List<String>,
            block: ColorPickerSheet.() -> Unit
        ): ColorPickerSheet {
            // The block runs after the arguments are set, so callbacks it assigns exist before
            // onCreate checks onDone.
            return ColorPickerSheet(colorsList).apply {
                block(this)
            }
        }
    }

    val adapter = ColorSliderAdapter()
    override var layoutId: Int = R.layout.color_picker

    var onDone: ((colorName: String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    @SuppressLint("SoonBlockedPrivateApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        val btmSheetDialog = dialog as BottomSheetDialog
        btmSheetDialog.setContentView(layoutId)
        // The dialog's behavior is only reachable through reflection
        val behaviorField = btmSheetDialog.javaClass.getDeclaredField("behavior")
        behaviorField.isAccessible = true
        val behavior = behaviorField.get(btmSheetDialog) as BottomSheetBehavior<*>
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Any drag is answered by forcing the expanded state, so the sheet cannot be
                // dragged down to collapse or hide.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet the system recreated has lost its callbacks, so it closes rather than pick for no one.
        if (onDone == null) dismiss()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        // colorList first holds the whole table; setup reads it as a lookup before overwriting it,
        // so this must run before setup.
        colorList = getAllColorList()
        setup()

    }

    private fun getAllColorList(): List<ColorModel> {
        var allColor: List<ColorModel> = listOf()
        resources.openRawResource(R.raw.colors_list).bufferedReader().use {
            val data = it.readText()
            allColor = Gson().fromJson(data, Array<ColorModel>::class.java).asList()
        }
        return allColor
    }

    var colorList = listOf<ColorModel>()

    var selectedColor: String = ""

    private fun setup() {

        // Each requested name becomes one model, with a null hex when the table has no match, and
        // the result is sorted by name; for example ["Red", "Blue"] comes out as Blue then Red,
        // and a repeated name stays repeated.
        colorList = colorsVarient.map { it ->
            val raw = colorList.firstOrNull { cl ->
                cl.name == it
            }
            ColorModel(it, raw?.hex)
        }.sortedBy { it.name }
        adapter.replaceAllItems(colorList)
        val layoutManager = CarouselLayoutManager(CarouselLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.picker).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.picker).addOnScrollListener(
            CenterScrollListener()
        )
        // enable zoom effect
        layoutManager.setPostLayoutListener(CarouselZoomPostLayoutListener())
        requireView().findViewById<RecyclerView>(R.id.picker).adapter = adapter


        // A card tap reports that card's name directly, without needing it to be centred in the
        // carousel.
        adapter.viewClickedObservable.subscribe {
            it?.let {
                selectedColor = it.name
                onDone?.invoke(selectedColor)
                dismiss()
            }
        }.disposeBy(viewDisposable)

        requireView().findViewById<AppButton>(R.id.btnDone).setOnClickListener {
            // The centred index fits colorList because the adapter was given this same list in
            // this same order.
            val position = layoutManager.centerItemPosition
            selectedColor = colorList[position].name
            onDone?.invoke(selectedColor)
            dismiss()
        }

        // Cancel reports no name; onCancel fires before the sheet is dismissed.
        requireView().findViewById<AppButton>(R.id.btnCancel).setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
    }
}
