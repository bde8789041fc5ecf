/*
 * Base dialog fragment that inflates a layout supplied by the subclass. At creation it removes the
 * title bar and, by default, gives the window a transparent background; on each start it stretches
 * the window to match the parent. isDisplayed keeps the activity-based show from displaying a
 * second copy, and it is reset on dismiss and on destroy. An optional callback set through
 * onDismissListener runs on every dismiss.
 */
package gacha.common.presentation.ui.frag

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import gacha.common.presentation.R
import gacha.common.presentation.navigation.FragmentNavigator
import gacha.common.presentation.ui.view.ViewInterface

abstract class BaseDialog : DialogFragment(), ViewInterface {

    abstract var layoutId: Int
    /**
     * whether to give the dialog window a transparent background
     */
    protected open var transparentWindow = true
    private var onDismissListener: (() -> Unit)? = null
    protected open var isCanceledOnTouchOutside = false
    var isDisplayed = false

    override fun onStart() {
        super.onStart()
        // Window setup is skipped when there is no activity or the activity is finishing.
        if (activity != null && !requireActivity().isFinishing) {
            dialog?.window?.setBackgroundDrawableResource(R.color.dialog_transparent)
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(isCanceledOnTouchOutside)

        doOnViewCreated()
    }

    protected open fun doOnViewCreated() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutId, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // requestFeature must run before the dialog's content is set, which is why it happens
            // here rather than in onStart.
            it.window?.requestFeature(Window.FEATURE_NO_TITLE)
            if (transparentWindow) {
                it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun activity() = activity

    open fun show(activity: FragmentActivity, tag: String = javaClass.name): BaseDialog {
        // A repeated call while the flag is set returns the same instance without showing it
        // again.
        if (isDisplayed) return this
        FragmentNavigator(activity).showDialogFragment(this)
        isDisplayed = true
        return this
    }

    fun onDismissListener(callback: () -> Unit): BaseDialog {
        onDismissListener = callback
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The callback runs before isDisplayed is reset, so at that point it still sees the dialog
        // as displayed.
        onDismissListener?.invoke()
        isDisplayed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isDisplayed = false
    }

    fun show(manager: FragmentManager) {
        super.show(manager, javaClass.name)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // A null tag falls back to the class name, so all instances of one subclass share a tag.
        super.show(manager, tag ?: javaClass.name)

    }

    fun <T : View> findViewById(id: Int): T {
        // Throws if called before onCreateView or after the view has been destroyed.
        return view!!.findViewById(id)
    }

    protected inline fun <reified T>getParentAs(): T? {
        var type: T? = null
        // When both the parent fragment and the activity are a T, the parent fragment wins. The
        // reified T lets the is check run at runtime, and the result is null when neither matches.
        if (parentFragment != null && parentFragment is T) {
            type = parentFragment as T
        } else if (activity != null && activity is T) {
            type = activity as T
        }
        return type
    }
}
