package gacha.common.presentation.navigation

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.meldavik.android.common.util.SHFragmentHelper

/**
 * Fragment operations on [activity]'s fragment manager.
 */
class FragmentNavigator(private val activity: FragmentActivity) {

    /**
     * Shows [dialog] tagged with its class's simple name.
     */
    fun showDialogFragment(dialog: DialogFragment) {
        SHFragmentHelper(activity.supportFragmentManager).showDialogFragment(dialog)
    }
}
