package gacha.common.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder that inflates [layoutId] into [parent] and binds one item of type [T].
 */
abstract class BaseViewHolder<T>(parent: ViewGroup, @LayoutRes layoutId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    val context: Context
        get() = itemView.context

    private var item: T? = null

    /**
     * The item last given by the adapter, or null before the first one.
     */
    fun getItem(): T? = item

    fun setItem(item: T) {
        this.item = item
    }

    abstract fun bindView(item: T)
}
