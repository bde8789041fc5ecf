package com.meldavik.android.common.recycler

import androidx.recyclerview.widget.RecyclerView

abstract class SHRecyclerViewAdapter<VH : SHViewHolder> : RecyclerView.Adapter<VH>() {

    private var onItemClickListener: ((position: Int) -> Unit)? = null

    /**
     * A tap on an item view passes that item's position to [listener].
     */
    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Subclasses call this first and then bind their own data.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener { onItemClickListener?.invoke(holder.adapterPosition) }
    }
}
