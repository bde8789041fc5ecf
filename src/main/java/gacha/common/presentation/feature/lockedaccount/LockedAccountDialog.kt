package gacha.common.presentation.feature.lockedaccount

import gacha.common.presentation.R
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.frag.BaseDialog
import gacha.common.presentation.ui.vm.BaseViewModel

/**
 * Tells the user that the account is locked (the server answered a login with HTTP 403).
 */
class LockedAccountDialog : BaseDialog() {

    override var layoutId = R.layout.dialog_locked_account

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<AppButton>(R.id.btnLockedAccountOk).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        /**
         * [vm] is the view model of the screen that was told of the lock; the notice needs nothing
         * from it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(vm: BaseViewModel): LockedAccountDialog = LockedAccountDialog()
    }
}
