/*
 * Default behavior built on whatever activity() returns. The loading dialog is shown at once
 * through the activity's support fragment manager under LoadingDialog.TAG. dismissLoadingDialogs
 * removes every LoadingDialog that manager holds. Error bars are built as StandardFlashbar and
 * shown right away.
 */
package com.dortalin.bulletin

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.dortalin.bulletin.dialog.LoadingDialog
import com.dortalin.bulletin.flashbar.StandardFlashbar

const val FLASHBAR_DURATION = 3000L

/**
 * Loading dialogs and error flash bars shown over [activity]; nothing shows while it is null.
 */
interface Alertable {

    fun activity(): FragmentActivity?

    fun showLoadingDialog(content: String = ""): LoadingDialog? {
        val manager = activity()?.supportFragmentManager ?: return null
        // After the state is saved, showNow would throw, so no dialog is shown and null is
        // returned.
        if (manager.isStateSaved) return null
        return LoadingDialog.newInstance(content).also { it.showNow(manager, LoadingDialog.TAG) }
    }

    fun showLoadingDialog(@StringRes contentRes: Int): LoadingDialog? =
        activity()?.let { showLoadingDialog(it.getString(contentRes)) }

    fun dismissLoadingDialogs() {
        activity()?.supportFragmentManager?.fragments
            ?.filterIsInstance<LoadingDialog>()
            ?.forEach { it.dismissAllowingStateLoss() }
    }

    fun showErrorInFlashBar(content: String, duration: Long = FLASHBAR_DURATION): StandardFlashbar? =
        StandardFlashbar(activity(), content, duration).also { it.show() }

    fun showErrorInFlashBar(@StringRes contentRes: Int, duration: Long = FLASHBAR_DURATION): StandardFlashbar =
        StandardFlashbar(activity(), activity()?.getString(contentRes).orEmpty(), duration).also { it.show() }
}
