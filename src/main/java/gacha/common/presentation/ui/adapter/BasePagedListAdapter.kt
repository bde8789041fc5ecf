/*
 * Base PagedListAdapter that binds each loaded item through BaseViewHolder.bindView, skipping a
 * null item (which PagedList yields for unloaded placeholders), and keeps viewInterface for
 * subclasses.
 */
package gacha.common.presentation.ui.adapter

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

import gacha.common.presentation.ui.view.ViewInterface

abstract class BasePagedListAdapter<T : Any?>(
        viewInterface: ViewInterface, diffCallback: DiffUtil.ItemCallback<T>
) : PagedListAdapter<T, BaseViewHolder<T>>(diffCallback) {

    protected var viewInterface: ViewInterface = viewInterface

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        getItem(position)?.let { holder.bindView(it) }
    }
}
