/*
 * A dialog that shows a five-page tutorial in a ViewPager2 with swiping turned off, so a page
 * changes only when that page's continue callback brings a target index. The fragment is both the
 * pager's host and the listener given to every page. The last page's close callback dismisses the
 * dialog. Each resume marks the tutorial completed in TutorialPreferences, so the flag is set once
 * the dialog shows, before any page is finished.
 */
package com.raltevo.gacha.tutorial

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.raltevo.gacha.R
import gacha.common.presentation.ui.frag.BaseDialog

class TutorialHomeFragment : BaseDialog(),
    Tutorial1Fragment.Tutorial1Listener,
    Tutorial2Fragment.Tutorial2Listener,
    Tutorial3Fragment.Tutorial3Listener,
    Tutorial4Fragment.Tutorial4Listener,
    Tutorial5Fragment.Tutorial5Listener {
    override var layoutId = R.layout.fragment_tutorial_home

    companion object {
        fun newInstance(): TutorialHomeFragment {
            return TutorialHomeFragment()
        }

        const val TAG = "TutorialHomeFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ViewPager2>(R.id.viewPagerTutorial).apply {
            isUserInputEnabled = false
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // The fragment is passed twice: as the adapter owner, so the pages become child
            // fragments tied to its lifecycle, and as the page listener.
            adapter = TutorialPagerAdapter(this@TutorialHomeFragment, this@TutorialHomeFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        TutorialPreferences.saveTutorialCompleted(true)
    }

    override fun onTutorial1ContinueClick(index: Int) {
        onNextClick(index)
    }

    override fun onTutorial2ContinueClick(index: Int) {
        onNextClick(index)
    }

    override fun onTutorial3ContinueClick(index: Int) {
        onNextClick(index)
    }

    override fun onTutorial4ContinueClick(index: Int) {
        onNextClick(index)
    }

    override fun onTutorial5CloseClick() {
        dismiss()
    }

    private fun onNextClick(index: Int) {
        // The index is used directly as the target page position; the pager is looked up again on
        // each call rather than kept in a field.
        requireView().findViewById<ViewPager2>(R.id.viewPagerTutorial).setCurrentItem(index)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
