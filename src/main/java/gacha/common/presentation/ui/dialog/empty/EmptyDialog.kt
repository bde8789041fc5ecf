/*
 * Shows a dialog with no dimming that holds a description, a background drawable and an optional
 * action button, all set through the block passed to newInstance. The resource ids go into the
 * fragment arguments and are read back in onCreate, while the two callbacks live only in the
 * Options object. Tapping the root closes the dialog and runs onDismissAction. The action button
 * sets actionRequired first, then dismisses, then runs onAction, so onDismiss sees the flag and
 * skips the dismiss callback.
 */
package gacha.common.presentation.ui.dialog.empty

import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.presentation.R
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog

class EmptyDialog : BaseDialog() {
    override var layoutId = R.layout.dialog_empty

    // Set when the action button closed the dialog, so the dismiss callback is skipped
    private var actionRequired = false
    var options = Options()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the dialog came from newInstance; otherwise the Options
        // defaults stay in place.
        arguments?.let {
            options.description = it.getInt("description")
            options.actionText = it.getInt("actionText")
            options.background = it.getInt("background")
        }
        // A dialog the system recreated has lost its callbacks, so it closes instead of offering
        // an action that does nothing.
        if (savedInstanceState != null) dismiss()
    }

    override fun onStart() {
        super.onStart()
        // Removing the window's own background leaves only the layout's wBackground drawable
        // visible.
        dialog?.window?.setBackgroundDrawable(null)
        setupWindow()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        setupUi()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if(!actionRequired){
            options.onDismissAction?.invoke()
        }
    }

    private fun setupWindow(){
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        dialog?.window?.setDimAmount(0.0f)
    }

    private fun setupUi(){
        requireView().findViewById<LinearLayout>(R.id.root).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppTextView>(R.id.tvDescription).setText(options.description)
        requireView().findViewById<LinearLayout>(R.id.wBackground).setBackgroundResource(options.background)
        setupActionButton()
    }

    private fun setupActionButton(){
        // The value -1 is the Options default and means no action text was given, so the button is
        // hidden.
        if(options.actionText == -1){
            requireView().findViewById<AppButton>(R.id.btnAction).gone()
            return
        }

        requireView().findViewById<AppButton>(R.id.btnAction).visible()
        requireView().findViewById<AppButton>(R.id.btnAction).setText(options.actionText)
        requireView().findViewById<AppButton>(R.id.btnAction).setOnClickListener {
            // This must be set before dismiss(), because the onDismiss that follows reads it to
            // skip onDismissAction.
            actionRequired = true
            dismiss()
            options.onAction?.invoke()
        }
    }

    class Options {
        @StringRes var description = -1
        @StringRes var actionText = -1
        @DrawableRes var background = R.drawable.bg_empty_product
        var onAction: (() -> Unit)? = null
        var onDismissAction: (() -> Unit)? = null
    }

    companion object {
        const val TAG = "EmptyDialog"

        /**
         * The block runs on options before the bundle is built, so the arguments hold the caller's
         * values and not the defaults.
         */
        fun newInstance(block: Options.() -> Unit): EmptyDialog {
            val dialog = EmptyDialog()
            dialog.options.apply(block)
            // The resource ids are kept in arguments, so a dialog the system recreates still has them.
            dialog.arguments = bundleOf(
                "description" to dialog.options.description,
                "actionText" to dialog.options.actionText,
                "background" to dialog.options.background
            )
            return dialog
        }
    }

}
