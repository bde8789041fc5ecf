/*
 * Lets a fragment navigate through its host activity; does nothing while detached.
 */
package gacha.common.presentation.navigation.v2

import androidx.fragment.app.Fragment
import gacha.common.presentation.navigation.GachaScreen

fun Fragment.navigateTo(screen: GachaScreen) {
    activity?.let {
        navigateTo(
            screen = screen,
            activity = it
        )
    }
}
