/*
 * Shows search entries as rows in a recycler list, each with its title and a look chosen by its
 * type. Suggested entries get white text on a background tinted from their colour string, and
 * recent entries show a remove button. Tapping a row calls the onItemSelected passed to the
 * constructor. Tapping remove calls onItemDeleted, which callers set after construction and which
 * does nothing while it is null.
 */
package gacha.feature.shop.search

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.meldavik.android.common.extension.visible
import gacha.common.data.domain.be.search.SearchType
import gacha.common.data.model.SearchData
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.view.ViewInterface
import gacha.feature.shop.R
import kotlinx.android.synthetic.main.search_item_cell.view.*

class SearchItemsAdapter(private val dataSource: List<SearchData>, viewInterface: ViewInterface, private val onItemSelected: (SearchData) -> Unit) : BaseRecyclerAdapter<SearchData, SearchItemsAdapter.Vh>(dataSource, viewInterface = viewInterface) {
    var onItemDeleted: ((SearchData) -> Unit)? = null
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int) = Vh(viewGroup)

    inner class Vh(viewGroup: ViewGroup) : BaseViewHolder<SearchData>(viewGroup, R.layout.search_item_cell) {

        override fun bindView(item: SearchData) {

            // The listener is set again on each bind so that it captures the item now shown in
            // this recycled row.
            itemView.setOnClickListener {

                onItemSelected(item)
            }
            itemView.search_cell_item_tv.text = item.title
            // The type string is compared with enum names, so any other value gets only its title
            // and its row click.
            when (item.type) {
                SearchType.SUGGESTED.name -> {
                    itemView.search_cell_item_tv.setTextColor(Color.WHITE)
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse.
                    ViewCompat.setBackgroundTintList(itemView.bg_search_item, ColorStateList.valueOf(Color.parseColor(item.color)))
                }
                SearchType.RECENT.name -> {
                    itemView.search_cell_item_remove.visible()
                    itemView.search_cell_item_remove.setOnClickListener {
                        onItemDeleted?.invoke(item)
                    }
                }
            }
        }
    }
}
