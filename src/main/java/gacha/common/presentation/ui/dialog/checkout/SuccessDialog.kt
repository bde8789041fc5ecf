/*
 * Shows a generic success popup whose GIF depends on options.positive, with a description, an
 * optional action button and a close link. All settings come from an Options object that
 * newInstance fills before display, and doOnViewCreated reads it once the view exists. Each tap
 * target dismisses the dialog, and only the button and the close link also run a callback.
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

class SuccessDialog : BaseDialog() {

    override var layoutId= R.layout.dialog_success

    var options = Options()

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<AppTextView>(R.id.dialogSuccessTextViewDescription).text = options.description
        // A container tap only dismisses; neither closeAction nor onAction runs on this path.
        requireView().findViewById<LinearLayout>(R.id.dialogPopUpContainer).setOnClickListener {
            dismiss()
        }
        showNavigationImage(options.positive)
        setupActionButton()
        setupCloseAction()
    }

    private fun setupActionButton() {
        // When actionText stays at -1 the button is hidden and gets no listener; otherwise it is
        // shown and the Int goes to setText.
        if (options.actionText == -1) {
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).gone()
            return
        }
        else {
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).visible()
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).setText(options.actionText)
            requireView().findViewById<AppButton>(R.id.dialogSuccessButtonAction).setOnClickListener {
                // The callback runs before dismiss, the reverse of the close link's order below.
                options.onAction?.invoke()
                dismiss()
            }
        }
    }

    private fun setupCloseAction() {
        requireView().findViewById<AppTextView>(R.id.dialogSuccessTextViewClose).setOnClickListener {
            // closeAction is invoked after dismiss, so it runs after the dismiss call has already
            // been made.
            dismiss()
            options.closeAction?.invoke()
        }
    }

    private fun showNavigationImage(positive: Boolean) {
        // positive true picks the blue mascot GIF; false picks the shrug GIF, as true is the
        // default in Options.
        val showGif = if (positive) R.raw.mascot_blue else R.raw.bg_shrug_blue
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
         * The block configures options on the new instance before it is returned, so values set
         * here are in place when the view is created.
         */
        fun newInstance(block: (Options.() -> Unit)): SuccessDialog {
            return SuccessDialog().apply {
                this.options.apply(block)
            }
        }
    }
}
