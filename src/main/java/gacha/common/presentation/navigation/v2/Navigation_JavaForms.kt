package gacha.common.presentation.navigation.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import gacha.common.presentation.navigation.GachaScreen

/**
 * This package's declarations in the form Java sees them, for callers written in that form.
 */
fun setUserLoggedIn(loggedIn: Boolean) {
    isUserLoggedIn = loggedIn
}

fun setRecentUserLoggedIn(loggedIn: Boolean) {
    isRecentUserLoggedIn = loggedIn
}

fun isUserLoggedIn(): Boolean = isUserLoggedIn

fun navigateTo(from: Fragment, to: GachaScreen) = from.navigateTo(to)

fun navigateTo(from: FragmentActivity, to: GachaScreen) = from.navigateTo(to)
