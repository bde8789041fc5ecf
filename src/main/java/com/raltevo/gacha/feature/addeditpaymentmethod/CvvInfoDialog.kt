package com.raltevo.gacha.feature.addeditpaymentmethod

import android.widget.LinearLayout
import gacha.common.presentation.ui.frag.BaseDialog

/**
 * Tells where the card's security code is printed. Tapping anywhere closes it.
 */
class CvvInfoDialog : BaseDialog() {
    companion object {
        fun newInstance(): CvvInfoDialog = CvvInfoDialog()
    }

    override var layoutId: Int = R.layout.cvv_info_dialog

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<LinearLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
    }
}
