/*
 * Shows a horizontal pager with left and right arrow buttons that step one page at a time, and
 * logs each page selection through the view model. In onCreate the status bar is set and the
 * feature is injected before super.onCreate runs. After the view is created, one posted task
 * attaches the adapter and opens page 1. A task queued 100 ms later shows both arrows and wires
 * the listeners. From then on, each page change hides the arrow at whichever end is reached.
 */
package gacha.feature.home

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.viewpager2.widget.ViewPager2

import com.meldavik.android.common.util.SHResources

import gacha.common.presentation.navigation.v2.ScreenWithBottomBar
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.home.di.injectFeature

import kotlinx.android.synthetic.main.fragment_home_view_pager.*

import org.koin.android.viewmodel.ext.android.viewModel

class HomeViewPagerFragment : BaseFrag<HomeViewPagerViewModel>(), ScreenWithBottomBar {
    override val vm: HomeViewPagerViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_home_view_pager

    override fun onCreate(savedInstanceState: Bundle?) {
        setupStatusBarColor()
        // Injection runs before super.onCreate, ahead of anything the base class does there.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        val adapter = HomeViewPagerAdapter(this@HomeViewPagerFragment)
        if (this@HomeViewPagerFragment.viewPager != null) {
            viewPager.post(
                Runnable {
                    // The view may be gone by the time this runs, as the arrows below allow for.
                    viewPager?.adapter = adapter
                    // Starts on the second page (index 1) rather than the first.
                    viewPager?.setCurrentItem(1)
                },
            )
            // The 100 ms delay queues this after the posted adapter assignment, so bind() finds an
            // adapter and a known itemCount.
            viewPager.postDelayed(
                {
                    // Both arrows show until the first page change calls handleVisibility, even if
                    // a page is at an end.
                    left_nav?.visibility = View.VISIBLE
                    right_nav?.visibility = View.VISIBLE
                    // Skipped when the view is gone by the time this runs (a screen the system
                    // recreates is replaced at once by the start tab).
                    if (view != null) bind()
                },
                100,
            )
        }
    }

    private fun setupStatusBarColor() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity?.window?.statusBarColor = SHResources.getColor(R.color.black)
    }

    private fun bind() {
        left_nav.setOnClickListener {
            // Index 0 is the first page, so no step below it is taken.
            if (viewPager.currentItem != 0) {
                viewPager.setCurrentItem(viewPager.currentItem - 1, true)
            }
        }
        right_nav.setOnClickListener {
            // With no adapter the arrow does nothing; otherwise it stops at itemCount - 1, e.g.
            // index 2 of 3 pages.
            viewPager.adapter?.itemCount?.let {
                if (viewPager.currentItem != (it - 1)) {
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                }
            }
        }
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    handleVisibility()
                }
            },
        )
    }

    private fun handleVisibility() {
        if (viewPager.currentItem == 0) {
            left_nav.visibility = View.GONE
        } else {
            left_nav.visibility = View.VISIBLE
        }
        viewPager.adapter?.itemCount?.let {
            if (viewPager.currentItem == (it - 1)) {
                right_nav.visibility = View.GONE
            } else {
                right_nav.visibility = View.VISIBLE
            }
        }

        val params = hashMapOf<String, String?>().apply {
            // The index is sent as text, e.g. "1" for the second page.
            put("tab_index", viewPager.currentItem.toString())
        }
        vm.logEvent("HOME_TAB_SELECTED", params)
    }

    companion object {
        const val TAG = "HomeViewPagerFragment"

        fun newInstance(): HomeViewPagerFragment = HomeViewPagerFragment()
    }
}
