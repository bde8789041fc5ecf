/*
 * Collects settings for a MascotDialog through chained setters and public properties, then builds
 * and shows it in show. With no Type, the current field values are used unchanged. With a Type, a
 * branch overwrites the button background, button text appearance, mascot icon and dismiss text
 * appearance with that theme before the dialog is created. Because show changes the builder's
 * fields, a builder that is reused keeps the last theme applied.
 */
package gacha.common.presentation.ui.dialog.mascot

import androidx.fragment.app.FragmentManager
import gacha.common.presentation.R

class MascotDialogBuilder {

    enum class Type {
        HOME, PLAY, SETTINGS, SHOP
    }

    private var onDismissClick : (() -> Unit)? = null
    private var type : Type? = null
    var positiveButtonBackground = R.drawable.bg_dialog_button_play
    /**
     * showDialog never passes this value to the dialog.
     */
    var positiveButtonBackgroundTintColor = R.color.white
    var positiveButtonTextAppearance = R.style.TA_AvenirHeavy_12_White
    private var dismissTextAppearance = R.style.TA_AvenirHeavy_12_White
    private var message = R.string.settings_sign_up_prompt
    var positiveButtonText = R.string.settings_sign_up
    var dismissText = R.string.pop_up_tap_to_close
    var mascotIcon = R.raw.mascot_blue

    private var onPositiveClick: () -> Unit = {}

    fun onDismissClick(onDismissClick: () -> Unit) = apply { this.onDismissClick = onDismissClick }
    fun onPositiveClick(onPositiveClick: () -> Unit) = apply { this.onPositiveClick = onPositiveClick }
    fun setType(type: Type) = apply { this.type = type }
    fun setMessage(message: Int) = apply { this.message = message }
    /**
     * A Type set on the builder overrides this value. For example, SHOP replaces it with
     * TA_AvenirHeavy_12_Settings.
     */
    fun setDismissTextAppearance(dismissTextAppearance: Int) = apply { this.dismissTextAppearance = dismissTextAppearance }

    /**
     * The Type branches overwrite earlier setter values, so a theme wins over a custom button
     * background or a custom dismiss appearance.
     */
    fun show(fragmentManager: FragmentManager) {

        if(type == null)
            showDialog(fragmentManager)
        else {
            configureDialogBasedOnType(fragmentManager )
        }
    }

    private fun configureDialogBasedOnType(fragmentManager: FragmentManager) {
        when (type) {
            // HOME and PLAY share the blue theme.
            Type.HOME, Type.PLAY -> {
                showPlayOrHome(fragmentManager)
            }
            Type.SETTINGS -> {
                showSettings(fragmentManager)
            }
            Type.SHOP -> {
                showShop(fragmentManager)
            }
            // show calls this only when type is not null; this branch is there because when must
            // cover every value of the nullable type.
            null -> {}
        }
    }

    private fun showSettings(fragmentManager: FragmentManager) {
        positiveButtonBackground = R.drawable.bg_dialog_button_settings
        positiveButtonTextAppearance = R.style.TA_AvenirHeavy_12_ShopLight
        mascotIcon = R.raw.mascot_green
        dismissTextAppearance = R.style.TA_AvenirHeavy_12_Settings
        showDialog(fragmentManager)
    }

    private fun showPlayOrHome(fragmentManager: FragmentManager) {
        positiveButtonBackground = R.drawable.bg_dialog_button_play
        positiveButtonTextAppearance = R.style.TA_AvenirHeavy_12_White
        mascotIcon = R.raw.mascot_blue
        dismissTextAppearance = R.style.TA_AvenirHeavy_12_PlayLight
        showDialog(fragmentManager)
    }

    private fun showShop(fragmentManager: FragmentManager) {
        positiveButtonBackground = R.drawable.bg_dialog_button_shop
        positiveButtonTextAppearance = R.style.TA_AvenirHeavy_12_Settings
        mascotIcon = R.raw.mascot_orange
        dismissTextAppearance = R.style.TA_AvenirHeavy_12_Settings
        showDialog(fragmentManager)
    }

    /**
     * dialogBackground is not passed, so the dialog always uses its default background colour.
     */
    private fun showDialog(fragmentManager: FragmentManager) {
        val dialog = MascotDialog(
            message = message,
            mascotIcon = mascotIcon,
            positiveButtonText = positiveButtonText,
            positiveButtonBackground = positiveButtonBackground,
            onPositiveClick = onPositiveClick,
            onDismissClick = onDismissClick,
            dismissText = dismissText,
            dismissTextAppearance = dismissTextAppearance,
            positiveButtonTextAppearance = positiveButtonTextAppearance
        )
        dialog.show(fragmentManager)
    }


}
