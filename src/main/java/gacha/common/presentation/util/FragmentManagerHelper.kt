/*
 * Finds fragments in a FragmentManager's fragments list, taking the last entry as the current one,
 * and pops the back stack by entry name.
 */
package gacha.common.presentation.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentManagerHelper {
    fun current(manager: FragmentManager): Fragment? {

        return manager.fragments.lastOrNull()
    }

    /**
     * Returns the second-to-last fragment; with fewer than two fragments there is nothing before
     * the current one, so the result is null.
     */
    fun beforeCurrent(manager: FragmentManager): Fragment? {
        val size = manager.fragments.size
        if (size < 2) {
            return null
        }
        return manager.fragments[size - 2]
    }

    /**
     * Walks backwards from the end, so the most recently added fragment whose tag equals any given
     * tag is returned.
     */
    fun lastMatchingAnyOf(tags: List<String>, manager: FragmentManager): Fragment? {
        manager.fragments.listIterator(manager.fragments.size).apply {
            while (hasPrevious()) {
                val fragment: Fragment = previous()
                if (tags.any { name: String -> name == fragment.tag }) {
                    return fragment
                }
            }
        }
        return null
    }

    fun popUntilFragment(name: String, manager: FragmentManager) {
        // POP_BACK_STACK_INCLUSIVE pops the named entry as well as every entry above it.
        return manager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
