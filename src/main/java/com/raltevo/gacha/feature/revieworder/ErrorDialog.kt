/*
 * Shows an error message in a dialog with no window background and no dim; a tap anywhere on its
 * root layout closes it. newInstance stores the message through errorMsg in the fragment
 * arguments, and setupUi reads it back once the view exists.
 */
package com.raltevo.gacha.feature.revieworder

import android.os.Bundle
import android.widget.LinearLayout
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialog

class ErrorDialog : BaseDialog() {
    companion object {
        const val TAG = "CheckoutErrorDialog"

        fun newInstance(errorMsg: String): ErrorDialog =
            ErrorDialog().apply {
                this.errorMsg = errorMsg
            }
    }

    override var layoutId: Int = R.layout.error_dialog

    /** Kept in the arguments, so a dialog the system recreates still shows it. */
    var errorMsg: String
        get() = arguments?.getString("errorMsg").orEmpty()
        set(value) {
            // Adds to any existing arguments Bundle instead of replacing it, so other keys are
            // kept.
            arguments = (arguments ?: Bundle()).apply { putString("errorMsg", value) }
        }

    override fun onStart() {
        super.onStart()
        // Clearing the window background lets the layout's own shape show through.
        dialog?.window?.setBackgroundDrawable(null)
        setupWindow()
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        setupUi()
    }

    private fun setupWindow() {
        dialog?.window?.setDimAmount(0f)
    }

    private fun setupUi() {
        // Any tap on the root layout dismisses the dialog.
        requireView().findViewById<LinearLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
        val errorMessageTextView = requireView().findViewById<AppTextView>(R.id.errorMessageTextView)
        // Shows an empty string when no message was stored.
        errorMessageTextView.text = errorMsg
    }
}
