/*
 * RecyclerView setup helpers: they create and attach a linear layout manager in either orientation
 * and return it for further setup. They also add a divider decoration whose drawable is looked up
 * through SHResources.
 */
package com.meldavik.android.common.extension

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldavik.android.common.util.SHResources

fun RecyclerView.addVerticalLayoutManager(): LinearLayoutManager {
    return LinearLayoutManager(context).also {
        layoutManager = it
    }
}

fun RecyclerView.addHorizontalLayoutManager(): LinearLayoutManager {
    // reverseLayout is false, so the first item sits at the start edge.
    return LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).also {
        layoutManager = it
    }
}

fun RecyclerView.addVerticalDivider(@DrawableRes dividerRes: Int) {
    // The !! throws if SHResources returns no drawable for the id; VERTICAL draws separators
    // between the rows of a vertically stacked list.
    val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL).also { it.setDrawable(SHResources.getDrawable(dividerRes)!!) }
    addItemDecoration(itemDecoration)
}

fun RecyclerView.addHorizontalDivider(@DrawableRes dividerRes: Int) {
    // HORIZONTAL draws separators between the columns of a horizontally scrolling list.
    val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).also { it.setDrawable(SHResources.getDrawable(dividerRes)!!) }
    addItemDecoration(itemDecoration)
}
