package com.meldavik.android.common.recycler

import androidx.recyclerview.widget.RecyclerView

abstract class SHRecyclerViewAdapter<VH : SHViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Subclasses call this first and then bind their own data.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
    }
}
