/*
 * ViewPager that ignores touch input unless swiping has been switched on; setCurrentItem and other
 * programmatic page changes are not overridden.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

// This class has been created to lock the swiping of the ViewPager
class SwipeLockableViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Starts false, so swipe paging stays off until setSwipePagingEnabled(true) is called.
     */
    private var swipeEnabled = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return when (swipeEnabled) {
            true -> super.onTouchEvent(ev)
            false -> false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves touches to the pages' own views instead of taking them for
        // paging.
        return when (swipeEnabled) {
            true -> super.onInterceptTouchEvent(ev)
            false -> false
        }
    }

    fun setSwipePagingEnabled(isSwipePagingEnabled: Boolean) {
        swipeEnabled = isSwipePagingEnabled
    }

}
