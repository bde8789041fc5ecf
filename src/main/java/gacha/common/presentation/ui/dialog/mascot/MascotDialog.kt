/*
 * Shows a mascot prompt whose message, animated mascot, colours and button styling come from
 * constructor parameters with defaults. All views are bound in doOnViewCreated. The exit icon
 * closes the dialog. The positive button runs onPositiveClick and then closes. The tap-to-close
 * text closes the dialog only when no onDismissClick handler was given.
 */
package gacha.common.presentation.ui.dialog.mascot

import android.widget.ImageView
import android.widget.RelativeLayout
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog

class MascotDialog (
    private val message: Int = R.string.settings_sign_up_prompt,
    private val mascotIcon: Int = R.raw.mascot_blue,
    private val dialogBackground: Int = R.color.white_transparent,
    private val positiveButtonText : Int = R.string.settings_sign_up,
    private val positiveButtonBackground: Int = R.drawable.bg_dialog_button_play,
    private val onPositiveClick: () -> Unit = {},
    private val positiveButtonTextAppearance: Int = R.style.TA_AvenirHeavy_12_White,
    private val onDismissClick : (() -> Unit)? = null,
    private val dismissText : Int = R.string.pop_up_tap_to_close,
    private val dismissTextAppearance : Int = R.style.TA_AvenirHeavy_12_White
) : BaseDialog(){
    override var layoutId = R.layout.frag_mascot_prompt

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        // dialogBackground is a colour resource id, not a colour value, so it is resolved here.
        requireView().findViewById<RelativeLayout>(R.id.rootLayout).setBackgroundColor(resources.getColor(dialogBackground))

        val mascotImage = requireView().findViewById<AppImageView>(R.id.imageMascot)
        // mascotIcon is a raw resource, which is handed to the Glide helper together with this
        // view and context.
        loadGifGlideOnce(mascotImage, context, mascotIcon)

        val messageText = requireView().findViewById<AppTextView>(R.id.authTextMessage)
        messageText.text = getString(message)


        val dismissView = requireView().findViewById<AppTextView>(R.id.tvDismiss)
        dismissView.setOnClickListener {
            // Dismisses on its own only when no dismiss handler was given
            if (onDismissClick?.invoke() == null) {
                dismiss()
            }
        }

        dismissView.text = getString(dismissText)
        dismissView.setTextAppearance(dismissView.context, dismissTextAppearance)

        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            dismiss()
        }

        // The callback runs before dismiss(), so it still runs while the dialog is attached.
        requireView().findViewById<AppButton>(R.id.btnRegister).apply {
            setOnClickListener {
                onPositiveClick.invoke()
                dismiss()
            }
            text = getString(positiveButtonText)
            setBackgroundResource(positiveButtonBackground)
            setTextAppearance(context, positiveButtonTextAppearance)
        }


    }

}
