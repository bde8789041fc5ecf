/*
 * Shows a prompt that asks the user to register, styled for the screen that opened it, and runs a
 * caller-supplied action when the register button is tapped. The factory puts the type and message
 * in the arguments and the callback in a field. doOnViewCreated checks the callback before setupUi
 * reads the arguments, styles the buttons and message text, loads the mascot animation and wires
 * both buttons so that each closes the dialog.
 */
package gacha.feature.auth.prompt

import android.os.Bundle
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.ui.frag.BaseDialog
import gacha.feature.auth.R
import gacha.feature.auth.di.injectFeature
import kotlinx.android.synthetic.main.frag_auth_prompt.*

class AuthPromptDialog : BaseDialog() {
    enum class Type {
        HOME, PLAY, SETTINGS
    }
    // Both getters read the arguments on every access, so requireArguments throws if the dialog
    // was built without newInstance, and a missing key fails the cast or the !!.
    private val type:Type get() = requireArguments().getSerializable(ARG_TYPE) as Type
    private val message:String get() = requireArguments().getString(ARG_MESSAGE)!!
    // Stays null until newInstance sets it.
    private var callback: (() -> Unit)? = null

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_MESSAGE = "message"

        /**
         * Type and message are kept in the arguments, so they outlive a recreation; the callback
         * cannot be, so a dialog the system recreates has none and closes itself.
         */
        fun newInstance(type : Type,message: String,callback: () -> Unit): AuthPromptDialog {
            return AuthPromptDialog().apply {
                this.callback = callback
                arguments = Bundle().apply {
                    putSerializable(ARG_TYPE, type)
                    putString(ARG_MESSAGE, message)
                }
            }
        }
    }
    override var layoutId: Int = R.layout.frag_auth_prompt
    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }
    override fun doOnViewCreated() {
        super.doOnViewCreated()
        // The return after dismiss keeps setupUi from reading arguments or wiring buttons on a
        // dialog that is already closing.
        if (callback == null) {
            dismiss()
            return
        }
        setupUi()
    }

    private fun setupUi() {
        // Styles the dialog for its type and picks the mascot animation to show
        val mascotRes = when (type) {
            // HOME and PLAY get identical styling and the blue mascot through setPlayHome; only
            // SETTINGS has its own look.
            Type.HOME -> {
                setPlayHome()
                R.raw.mascot_blue

            }
            Type.PLAY -> {
                setPlayHome()
                R.raw.mascot_blue
            }
            Type.SETTINGS -> {
                btnRegister.setBackgroundResource(R.drawable.bg_dialog_button_settings)
                btnRegister.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_ShopLight)
                authTextMessage.text = message
                tvDismiss.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_Settings)
                R.raw.mascot_green
            }
            else -> 0
        }
        loadGifGlideOnce(imageMascot, requireContext(), mascotRes)
        tvDismiss.setOnClickListener { dismiss() }
        btnRegister.setOnClickListener {
            // The callback runs before dismiss, so it executes while the dialog is still attached.
            callback?.invoke()
            dismiss()
        }
    }

    // Shared by the HOME and PLAY branches. It styles the register button and the dismiss text and
    // shows the message.
    private fun setPlayHome() {
        btnRegister.setBackgroundResource(R.drawable.bg_dialog_button_play)
        btnRegister.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_White)
        authTextMessage.text = message
        tvDismiss.setTextAppearance(requireContext(), R.style.TA_AvenirHeavy_12_PlayLight)
    }

}
