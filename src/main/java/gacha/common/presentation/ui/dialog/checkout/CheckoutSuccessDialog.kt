/*
 * Shows a checkout success popup with a description, an orange mascot GIF, an optional action
 * button and a close link. Everything comes from an Options object that newInstance fills before
 * the dialog is shown. doOnViewCreated reads options only once the view exists, so any changes to
 * options after that point are not shown. Tapping the container, the action button or the close
 * text dismisses the dialog.
 */
package gacha.common.presentation.ui.dialog.checkout

import android.widget.LinearLayout
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog

class CheckoutSuccessDialog : BaseDialog() {

    override var layoutId= R.layout.dialog_success_checkout

    var options = Options()

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        requireView().findViewById<AppTextView>(R.id.dialogSuccessTextViewDescription).text = options.description
        // A tap on the container dismisses without calling closeAction or onAction.
        requireView().findViewById<LinearLayout>(R.id.dialogPopUpContainer).setOnClickListener {
            dismiss()
        }

        showMascot()
        setupActionButton()
        setupCloseAction()
    }

    private fun setupActionButton() {
        // The -1 default means no action text was given, so the button is hidden and no click
        // listener is set; any other value is passed to the button's setText as an Int.
        if (options.actionText == -1) {
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).gone()
            return
        }
        else {
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).visible()
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).setText(options.actionText)
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).setOnClickListener {
                // onAction runs before dismiss here, while the close link below calls dismiss
                // first and closeAction after it.
                options.onAction?.invoke()
                dismiss()
            }
        }
    }

    private fun setupCloseAction() {
        requireView().findViewById<AppTextView>(R.id.dialogSuccessTextViewClose).setOnClickListener {
            dismiss()
            options.closeAction?.invoke()
        }
    }

    private fun showMascot() {
        val showGif = R.raw.mascot_orange
        // The GIF resource is fixed for this dialog; options do not affect it.
        loadGifGlideOnce(requireView().findViewById<AppImageView>(R.id.dialogPopUpImage), requireContext(), showGif)
    }

    class Options {
        var closeAction: (() -> Unit)?= null
        var onAction: (() -> Unit)?= null
        var description = ""
        var actionText = -1
        var positive = true
    }

    companion object {
        /**
         * block runs with Options as receiver on the new dialog's options, for example newInstance
         * { description = text; onAction = handler }.
         */
        fun newInstance(block: (Options.() -> Unit)): CheckoutSuccessDialog {
            return CheckoutSuccessDialog().apply {
                this.options.apply(block)
            }
        }
    }
}
