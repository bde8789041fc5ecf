/*
 * Asks the user to confirm deleting an address, styled for settings or for the shop by a flag, and
 * runs a callback on yes. The constructor stores the flag in the arguments and the callback in a
 * field. doOnViewCreated checks the callback, applies one of two themes, then attaches the button
 * listeners.
 */
package com.raltevo.gacha.feature.address

import android.os.Bundle
import androidx.core.widget.TextViewCompat
import gacha.common.presentation.ui.frag.BaseDialog
import gacha.common.presentation.ui.frag.getDrawable
import kotlinx.android.synthetic.main.delete_address_confirmation.*

class DeleteAddressConfirmationDialog() : BaseDialog() {
    /**
     * The flag is kept in the arguments. The callback cannot be, so a dialog the system recreates
     * has none and closes itself.
     */
    constructor(openedFromSettings: Boolean, onPositiveClick: () -> Unit) : this() {
        arguments = Bundle().apply { putBoolean("openedFromSettings", openedFromSettings) }
        this.onPositiveClick = onPositiveClick
    }

    // Read from the arguments on every access; requireArguments throws if none were set.
    private val openedFromSettings: Boolean get() = requireArguments().getBoolean("openedFromSettings")
    private var onPositiveClick: (() -> Unit)? = null

    override var layoutId: Int = R.layout.delete_address_confirmation

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        if (onPositiveClick == null) {
            dismiss()
            return
        }
        // Both themes set button backgrounds and text appearance, and exactly one runs before the
        // listeners are attached.
        if (openedFromSettings) applySettingsTheme() else applyShopTheme()
        applyClickListeners()
    }

    // No and close only dismiss; yes dismisses first and then runs the callback.
    private fun applyClickListeners() {
        noButton.setOnClickListener { dismiss() }
        closeButton.setOnClickListener { dismiss() }
        yesButton.setOnClickListener {
            dismiss()
            onPositiveClick?.invoke()
        }
    }

    private fun applySettingsTheme() {
        noButton.background = getDrawable(R.drawable.bg_button_settings_small)
        closeButton.background = getDrawable(R.drawable.settings_theme_close_button)
        yesButton.background = getDrawable(R.drawable.bg_button_neutral_settings_small)
        TextViewCompat.setTextAppearance(yesButton, R.style.TA_AvenirHeavy_12_ShopLight)
        TextViewCompat.setTextAppearance(noButton, R.style.TA_AvenirHeavy_12_White)
    }

    private fun applyShopTheme() {
        noButton.background = getDrawable(R.drawable.shop_theme_negative_button)
        closeButton.background = getDrawable(R.drawable.shop_theme_close_button)
        yesButton.background = getDrawable(R.drawable.shop_theme_positive_button)
        TextViewCompat.setTextAppearance(yesButton, R.style.TA_AvenirHeavy_12_Blue)
        TextViewCompat.setTextAppearance(noButton, R.style.TA_AvenirHeavy_12_White)
    }
}
