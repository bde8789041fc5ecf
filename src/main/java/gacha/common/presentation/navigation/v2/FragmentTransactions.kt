/*
 * Contract for adding, replacing, removing and popping fragments by tag, frame ID or back stack
 * index. Default arguments declared here apply to calls made through this interface, so callers
 * may omit animations and the back stack flag.
 */
package gacha.common.presentation.navigation.v2

import androidx.fragment.app.Fragment

interface FragmentTransactions {
    fun add(
        fragment: Fragment,
        frameId: Int,
        fragmentTag: String,
        addToBackStack: Boolean = true,
        enterAnim: Int? = null,
        exitAnim: Int? = null
    )

    fun replace(
        fragment: Fragment,
        frameId: Int,
        fragmentTag: String,
        enterAnimation: Int? = null,
        exitAnimation: Int? = null
    )
    fun replaceWithBackStack(fragment: Fragment, frameID: Int, tag: String)
    fun remove(tag: String)
    fun remove(fragment: Fragment)
    fun popTo(index: Int)
    fun popTo(tag: String)
    fun removeLast()
    fun popToRoot()
    fun clearBackStack()
}
