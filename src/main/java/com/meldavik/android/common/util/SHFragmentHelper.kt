/*
 * Wraps a FragmentManager so callers can add, replace, remove, hide and show fragments. Each of
 * these builds its own transaction in one fixed order: custom animations, the operation, an
 * optional back-stack entry, the caller's extra edits, then commit. Constructor values supply
 * defaults for the container id and the four animation resources, and every call can override
 * them. The remaining members find fragments by tag or by type, read and pop the back stack, and
 * show or dismiss dialog fragments by tag through the same manager.
 */
package com.meldavik.android.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.meldavik.android.common.mvp.SHMvpFragment

/**
 * Class for working with fragment operations
 *
 * @property fragmentManager fragment manager
 * @property containerViewId Id of view for fragment to be attached to
 * @property enterAnim Resource id of animation for when a fragment begins to enter the layout
 * @property exitAnim Resource id of animation for when a fragment begins to exit the layout
 * @property popEnterAnim Resource id of animation for when a fragment begins to enter the layout as a result of a pop in the fragment back stack
 * @property popExitAnim Resource id of animation for when a fragment begins to exit the layout as a result of a pop in the fragment back stack
 */
/* ktlint-disable max-line-length */
class SHFragmentHelper(
    private val fragmentManager: FragmentManager,
    private val containerViewId: Int = 0,
    private val enterAnim: Int = 0,
    private val exitAnim: Int = 0,
    private val popEnterAnim: Int = 0,
    private val popExitAnim: Int = 0
) {
    /* ktlint-enable max-line-length */

    val fragments: List<Fragment>
        get() = fragmentManager.fragments

    /**
     * The tag defaults to the fragment's simple class name, so adding two instances of one class
     * with default tags gives both the same tag.
     */
    fun addFragment(
        fragment: Fragment,
        tag: String = fragment::class.java.simpleName,
        addToBackStack: Boolean = true,
        containerViewId: Int = this.containerViewId,
        hasCustomAnimation: Boolean = true,
        enterAnim: Int = this.enterAnim,
        exitAnim: Int = this.exitAnim,
        popEnterAnim: Int = this.popEnterAnim,
        popExitAnim: Int = this.popExitAnim,
        onTransaction: (FragmentTransaction.() -> Unit)? = null
    ) {
        fragmentManager.beginTransaction().let {
            // Animations apply only to operations added after this call, so it has to come before
            // add.
            if (hasCustomAnimation) it.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            it.add(containerViewId, fragment, tag)
            // The back-stack entry is named after the tag, so popBackStack(tag, ...) can target it
            // later.
            if (addToBackStack) it.addToBackStack(tag)
            // The caller's block runs after the built-in steps and before commit. Anything it adds
            // joins the same transaction and the same back-stack entry.
            onTransaction?.invoke(it)
            // The commit is scheduled, not run at once, and it throws IllegalStateException if it
            // happens after the host's state has been saved.
            it.commit()
        }
    }

    /**
     * Replace removes every fragment currently in the container before adding this one, so with
     * the back stack on, a pop brings the removed ones back.
     */
    fun replaceFragment(
        fragment: Fragment,
        tag: String = fragment.javaClass.simpleName,
        addToBackStack: Boolean = true,
        containerViewId: Int = this.containerViewId,
        hasCustomAnimation: Boolean = true,
        enterAnim: Int = this.enterAnim,
        exitAnim: Int = this.exitAnim,
        popEnterAnim: Int = this.popEnterAnim,
        popExitAnim: Int = this.popExitAnim,
        onTransaction: (FragmentTransaction.() -> Unit)? = null
    ) {
        fragmentManager.beginTransaction().let {
            if (hasCustomAnimation) it.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            it.replace(containerViewId, fragment, tag)
            if (addToBackStack) it.addToBackStack(tag)
            onTransaction?.invoke(it)
            it.commit()
        }
    }

    /**
     * Takes no container id because remove targets the instance itself. The tag only names the
     * back-stack entry.
     */
    fun removeFragment(
        fragment: Fragment,
        tag: String = fragment.javaClass.simpleName,
        addToBackStack: Boolean = true,
        hasCustomAnimation: Boolean = true,
        enterAnim: Int = this.enterAnim,
        exitAnim: Int = this.exitAnim,
        popEnterAnim: Int = this.popEnterAnim,
        popExitAnim: Int = this.popExitAnim,
        onTransaction: (FragmentTransaction.() -> Unit)? = null
    ) {
        fragmentManager.beginTransaction().let {
            if (hasCustomAnimation) it.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            it.remove(fragment)
            if (addToBackStack) it.addToBackStack(tag)
            onTransaction?.invoke(it)
            it.commit()
        }
    }

    /**
     * Hiding keeps the fragment added and only hides its view, so its state survives until
     * showFragment is called.
     */
    fun hideFragment(
        fragment: Fragment,
        tag: String = fragment.javaClass.simpleName,
        addToBackStack: Boolean = true,
        hasCustomAnimation: Boolean = true,
        enterAnim: Int = this.enterAnim,
        exitAnim: Int = this.exitAnim,
        popEnterAnim: Int = this.popEnterAnim,
        popExitAnim: Int = this.popExitAnim,
        onTransaction: (FragmentTransaction.() -> Unit)? = null
    ) {
        fragmentManager.beginTransaction().let {
            if (hasCustomAnimation) it.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            it.hide(fragment)
            if (addToBackStack) it.addToBackStack(tag)
            onTransaction?.invoke(it)
            it.commit()
        }
    }

    /**
     * Undoes hideFragment on the same instance. Showing a fragment that is not hidden adds only
     * the back-stack entry.
     */
    fun showFragment(
        fragment: Fragment,
        tag: String = fragment.javaClass.simpleName,
        addToBackStack: Boolean = true,
        hasCustomAnimation: Boolean = true,
        enterAnim: Int = this.enterAnim,
        exitAnim: Int = this.exitAnim,
        popEnterAnim: Int = this.popEnterAnim,
        popExitAnim: Int = this.popExitAnim,
        onTransaction: (FragmentTransaction.() -> Unit)? = null
    ) {
        fragmentManager.beginTransaction().let {
            if (hasCustomAnimation) it.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
            it.show(fragment)
            if (addToBackStack) it.addToBackStack(tag)
            onTransaction?.invoke(it)
            it.commit()
        }
    }

    /**
     * The cast is unchecked because of erasure, so a wrong T fails only where the caller uses the
     * result. An unknown tag gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> findFragment(tag: String): T? = fragmentManager.findFragmentByTag(tag) as T?

    fun <T : Fragment> findOrCreateFragment(
        tag: String,
        newInstance: () -> T
    ): T =
        findFragment(tag) ?: newInstance()

    /**
     * Returns the first SHMvpFragment in the manager's list, and first throws
     * NoSuchElementException when there is none.
     */
    fun findCurrentFragment(): Fragment =
        fragmentManager.fragments.first { it is SHMvpFragment<*, *> }

    fun getBackStackEntryCount() = fragmentManager.backStackEntryCount

    /**
     * With the defaults this pops only the top entry. With a name and flags 0 it pops down to that
     * entry but keeps it, and POP_BACK_STACK_INCLUSIVE pops that entry too.
     */
    fun popBackStack(name: String? = null, flags: Int = 0) = fragmentManager.popBackStack(name, flags)

    fun showDialogFragment(dialogFragment: DialogFragment, tag: String = dialogFragment.javaClass.simpleName) {
        dialogFragment.show(fragmentManager, tag)
    }

    /**
     * Does nothing when no fragment has the tag, and throws ClassCastException if the tagged
     * fragment is not a DialogFragment.
     */
    fun dismissDialogFragment(tag: String) {
        (fragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dismiss()
    }
}
