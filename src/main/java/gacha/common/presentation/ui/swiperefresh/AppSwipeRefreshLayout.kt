/*
 * Extends SwipeRefreshLayout so that, while a refresh runs, it takes every touch itself. Dispatch
 * and intercept both return true without passing the event on, so the layout and its children stay
 * inert until isRefreshing turns false.
 */
package gacha.common.presentation.ui.swiperefresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class AppSwipeRefreshLayout : SwipeRefreshLayout {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isRefreshing)
            return true

        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isRefreshing)
            return true

        return super.onInterceptTouchEvent(ev)
    }

}
