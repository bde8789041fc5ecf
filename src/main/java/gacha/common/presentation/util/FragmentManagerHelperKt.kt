/*
 * Exposes each FragmentManagerHelper lookup and pop as an extension on FragmentManager, so callers
 * write manager.current(); JvmName sets the class name Java callers use.
 */
@file:JvmName("FragmentManagerHelperKt")

package gacha.common.presentation.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.current(): Fragment? = FragmentManagerHelper.current(this)

fun FragmentManager.beforeCurrent(): Fragment? = FragmentManagerHelper.beforeCurrent(this)

fun FragmentManager.lastMatchingAnyOf(tags: List<String>): Fragment? {
    return FragmentManagerHelper.lastMatchingAnyOf(tags, this)
}

fun FragmentManager.popUntilFragment(name: String) {
    return FragmentManagerHelper.popUntilFragment(name, this)
}
