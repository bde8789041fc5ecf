/*
 * Base RecyclerView adapter over a plain List held in list, leaving holder creation to subclasses
 * through getViewHolder. Binding hands each holder its item via setItem and then bindView, in that
 * order.
 */
package gacha.common.presentation.ui.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import gacha.common.presentation.ui.view.ViewInterface

abstract class BaseRecyclerAdapter<M : Any, VH : BaseViewHolder<M>>
    constructor(list: List<M>, viewInterface: ViewInterface) :
        RecyclerView.Adapter<VH>() {

    /**
     * JvmName renames the property accessors so they do not clash on the JVM with the explicit
     * getList and setList below.
     */
    @get:JvmName("currentList")
    @set:JvmName("replaceList")
    var list: List<M> = list

    var viewInterface: ViewInterface = viewInterface

    /**
     * RecyclerView.Adapter Methods
     */
    abstract fun getViewHolder(parent: ViewGroup, viewType: Int): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return getViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        list[position].let {
            holder.setItem(it)
            holder.bindView(it)
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Extended Adapter Methods
     */
    fun item(position: Int): M = list[position]

    fun list(): List<M> = list

    fun getList(): List<M> = list

    fun setList(list: List<M>) {
        this.list = list
    }
}
