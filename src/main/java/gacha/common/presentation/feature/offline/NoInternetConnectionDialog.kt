/*
 * Shows a no-internet dialog built through newInstance with a DataManager. onCreateDialog removes
 * the title bar and, when transparentWindow is set, clears the window background. onCreateView
 * inflates layoutId. onViewCreated stops outside touches from cancelling and wires the exit icon,
 * which turns off the stored showOfflineDialog preference before dismissing. show is overridden to
 * add the fragment with a commit that tolerates state loss.
 */
package gacha.common.presentation.feature.offline

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import gacha.common.data.DataManager
import gacha.common.presentation.R

class NoInternetConnectionDialog : DialogFragment() {

    /**
     * Kept only as a field, not in arguments, so a fragment recreated by the system has it null
     * and the exit tap then only dismisses.
     */
    var dm: DataManager? = null
    /**
     * Read in onCreateDialog and onCreateView, so it must be set before the dialog is shown.
     */
    var transparentWindow: Boolean = true
    var layoutId: Int = R.layout.dialog_no_internet_connection

    companion object {
        fun newInstance(dm: DataManager): NoInternetConnectionDialog {
            val dialog = NoInternetConnectionDialog()
            dialog.dm = dm
            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setting cancellable is false for outside touches
        dialog?.setCanceledOnTouchOutside(false)

        doOnViewCreated()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        layoutId,
        container,
        false
    )

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        if (window != null) {
            // requestFeature has to run before any content is set, which is why it happens here.
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }

        if (transparentWindow && window != null) {
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        }
        return dialog
    }

    fun doOnViewCreated() {
        // The view is present because this runs from onViewCreated; calling it before the view
        // exists would throw.
        view!!.findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            dm?.run {
                pref?.let {
                    it.showOfflineDialog = false
                }
            }
            dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().apply {
            add(this@NoInternetConnectionDialog, tag)
            // This lets show run even after state has been saved, though the add can be lost when
            // that state is later restored.
            commitAllowingStateLoss()
        }
    }

}
