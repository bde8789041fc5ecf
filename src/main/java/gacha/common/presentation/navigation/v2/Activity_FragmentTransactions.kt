/*
 * Carries out FragmentTransactions on the activity's supportFragmentManager. add and
 * replaceWithBackStack commit asynchronously and push a back stack entry named by the tag, while
 * replace commits at once without one. The pop methods go through popTo(index) or popBackStack,
 * and the removal loops pair each removed fragment with one pop. add then calls updateFrames so
 * the visible container matches the new fragment's screen type.
 */
package gacha.common.presentation.navigation.v2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Each call builds a new FragmentTransactions bound to this activity's supportFragmentManager; it
 * keeps no state of its own.
 */
fun FragmentActivity.getFragmentTransactions(): FragmentTransactions {
        val activity = this
        return object : FragmentTransactions {
            override fun add(
                fragment: Fragment,
                frameID: Int,
                tag: String,
                addToBackStack: Boolean,
                enterAnimation: Int?,
                exitAnimation: Int?
            ) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                // Animations apply only when both IDs are given; a lone enter or exit ID is
                // dropped.
                if (enterAnimation != null && exitAnimation != null) {
                    transaction.setCustomAnimations(enterAnimation, exitAnimation)
                }
                transaction.add(frameID, fragment, tag)
                transaction.addToBackStack(tag)
                transaction.commit()

                // Runs right after commit(), which is asynchronous, so the frames switch on the
                // fragment's type before the transaction has executed.
                activity.updateFrames(fragment)
            }

            override fun replace(
                fragment: Fragment,
                frameID: Int,
                tag: String,
                enterAnimation: Int?,
                exitAnimation: Int?
            ) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                if (enterAnimation != null && exitAnimation != null) {
                    transaction.setCustomAnimations(enterAnimation, exitAnimation)
                }
                transaction.replace(frameID, fragment, tag)
                // Runs synchronously and is allowed after state is saved; no back stack entry is
                // made, so Back cannot undo it.
                transaction.commitNowAllowingStateLoss()
            }

            override fun replaceWithBackStack(fragment: Fragment, frameID: Int, tag: String) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.replace(frameID, fragment, tag)
                transaction.addToBackStack(tag)
                transaction.commit()
            }

            override fun remove(tag: String) {
                val fragmentManager = activity.supportFragmentManager
                val fragment = fragmentManager.findFragmentByTag(tag)
                // An unknown tag is a no-op.
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit()
                }
            }

            override fun remove(fragment: Fragment) {
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.remove(fragment)
                transaction.commit()
            }

            override fun popTo(index: Int) {
                val fragmentManager = activity.supportFragmentManager
                // Guards the index; inclusive pop removes the entry at index and all above it,
                // e.g. with 3 entries popTo(1) leaves only entry 0.
                if (fragmentManager.backStackEntryCount > index) {
                    val entry = fragmentManager.getBackStackEntryAt(index)
                    fragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }

            override fun popTo(tag: String) {
                val fragmentManager = activity.supportFragmentManager
                val fragment = fragmentManager.findFragmentByTag(tag)
                if (fragment != null) {
                    // Every fragment listed after the tagged one is removed, with one back stack
                    // pop per removed fragment.
                    val index = fragmentManager.fragments.indexOf(fragment)
                    fragmentManager.fragments.forEach {
                        if (fragmentManager.fragments.indexOf(it) > index) {
                            remove(it)
                            fragmentManager.popBackStack()
                        }
                    }
                }
            }

            override fun removeLast() {
                val fragmentManager = activity.supportFragmentManager
                // With 3 entries index is 2 and popTo(2) pops only the top entry; with one entry
                // nothing is popped, so the first entry stays.
                val index = fragmentManager.backStackEntryCount -1
                if (index > 0) {
                    popTo(index)
                }
            }

            override fun popToRoot() {
                // Inclusive pop from entry 0 empties the whole back stack.
                popTo(0)
            }

            override fun clearBackStack() {
                val fragmentManager = activity.supportFragmentManager

                fragmentManager.fragments.forEach {
                    remove(it)
                    fragmentManager.popBackStack()
                    // Flushes each remove and pop before the next fragment is handled.
                    fragmentManager.executePendingTransactions()
                }
            }
        }
    }
