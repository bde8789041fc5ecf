/*
 * Binds a paged list of products into a grid through the shared paged-list adapter base, which is
 * given a diff callback keyed on the product id. Each row is a product view holder that holds the
 * selection callback.
 */
package gacha.feature.shop.search.executedsearch

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.presentation.ui.adapter.BasePagedListAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.view.ViewInterface
import gacha.feature.shop.search.AlgoliaProductItemViewHolder

/**
 * The paged product grid of the shop's collections and of search results. A tap passes the
 * product to onItemSelected.
 */
class AlgoliaProductAdapter(
    viewInterface: ViewInterface,
    private val onItemSelected: (AlgoliaProductViewModel) -> Unit
) : BasePagedListAdapter<AlgoliaProductViewModel>(
    viewInterface, object : DiffUtil.ItemCallback<AlgoliaProductViewModel>() {
        override fun areItemsTheSame(oldItem: AlgoliaProductViewModel, newItem: AlgoliaProductViewModel): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AlgoliaProductViewModel, newItem: AlgoliaProductViewModel): Boolean {
            return oldItem.id == newItem.id
        }
    }
) {

    // Every created holder gets the same onItemSelected, so a tap on any row reaches one handler.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AlgoliaProductViewModel> =
        AlgoliaProductItemViewHolder(parent, onItemSelected)
}
