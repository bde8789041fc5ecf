/*
 * NestedScrollView that measures a child differently when a vertical RecyclerView sits anywhere
 * inside it. The search walks the child's subtree depth-first. It accepts only RecyclerViews with
 * a LinearLayoutManager, or a subclass of it, in vertical orientation.
 */
package gacha.common.presentation.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class SmartNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NestedScrollView(context, attrs, defStyle) {

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        val recyclerView = findNestedRecyclerView(child)
        if (recyclerView == null) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
        } else {
            // The height limit becomes only the child's vertical margins. With top 8 and bottom 8
            // pixels, the child is measured AT_MOST 16 pixels high, and the parent width spec is
            // passed on unchanged.
            val params = child.layoutParams as MarginLayoutParams
            val usedYScrollingSpace = params.topMargin + params.bottomMargin
            child.measure(parentWidthMeasureSpec, MeasureSpec.makeMeasureSpec(usedYScrollingSpace, MeasureSpec.AT_MOST))
        }
    }

    // Finds the first vertical RecyclerView in the given view hierarchy
    private fun findNestedRecyclerView(view: View?): RecyclerView? {
        if (view is RecyclerView) {
            // A RecyclerView with no layout manager or a non-linear one gives a null orientation
            // and is skipped, but its own children are still searched.
            val orientation = (view.layoutManager as? LinearLayoutManager)?.orientation
            if (orientation == LinearLayoutManager.VERTICAL) {
                return view
            }
        }
        if (view is ViewGroup) {
            var i = 0
            val count = view.childCount
            while (i < count) {
                val subChild = view.getChildAt(i)
                val recyclerView = findNestedRecyclerView(subChild)
                when (recyclerView != null){
                    true -> return recyclerView
                    false -> {}
                }
                i++
            }
        }
        return null
    }

}
