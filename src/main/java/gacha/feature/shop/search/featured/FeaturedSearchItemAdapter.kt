/*
 * Shows a vertical list of featured search sections. Each row gets its title tinted with the
 * section's colour, plus a try-search link that hands the section's SearchData to
 * onTrySearchClicked. Each row also holds a nested horizontal FeaturedProductsAdapter, which is
 * filled from the section's LiveData product list and sends taps to onProductSelected. All nested
 * lists share one RecycledViewPool, so product card views can move between rows.
 */
package gacha.feature.shop.search.featured

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.data.model.FeaturedSearchModel
import gacha.common.data.model.SearchData
import gacha.common.presentation.ui.view.ViewInterface
import gacha.feature.shop.R

class FeaturedSearchItemAdapter(
    private val viewInterface: ViewInterface,
    private val owner: LifecycleOwner,
    private val itemList: List<FeaturedSearchModel>,
    private val onProductSelected: (AlgoliaProductViewModel) -> Unit
) : RecyclerView.Adapter<FeaturedSearchItemAdapter.ParentViewHolder>() {

    /**
     * Shared by every row's nested RecyclerView, since all of them create the same product view
     * holder type.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    /**
     * Read when the link is clicked, not when the row is bound, so it can be set after binding.
     * While it is null, clicks do nothing.
     */
    var onTrySearchClicked: ((SearchData) -> Unit)? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ParentViewHolder =
        ParentViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.featured_list_item, viewGroup, false))

    override fun onBindViewHolder(parentViewHolder: ParentViewHolder, position: Int) {

        // Takes the model's first component as the SearchData that this row displays and reports.
        val (featuredSearchData) = itemList[position]

        with(parentViewHolder) {
            categoryItemTitle.text = featuredSearchData.title

            val color = featuredSearchData.color
            // The colour string must be one that Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise this bind throws IllegalArgumentException.
            ViewCompat.setBackgroundTintList(
                parentViewHolder.categoryItemTitle,
                ColorStateList.valueOf(Color.parseColor(color))
            )
            parentViewHolder.categoryTrySearch.setTextColor(Color.parseColor(color))

            parentViewHolder.categoryTrySearch.setOnClickListener {
                onTrySearchClicked?.invoke(featuredSearchData)
            }

            // A new layout manager and product adapter are created on every bind, including when a
            // recycled row is rebound.
            val layoutManager = LinearLayoutManager(categoryProductsRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)

            val productAdapter = FeaturedProductsAdapter(viewInterface) {
                onProductSelected(it)
            }

            // Fills the row right away from the LiveData's current value, so products show even
            // while the owner is not yet active and the observer has not been called.
            val currentList = itemList[position].algoliaProductViewModel.value
            if (currentList != null) {
                // Lets the nested list prefetch every card when the row scrolls into view.
                layoutManager.initialPrefetchItemCount = currentList.size
                productAdapter.setList(currentList)
                productAdapter.notifyDataSetChanged()
            }

            // Each later emission replaces the whole product list and redraws the strip. The
            // observer stays registered for the owner's lifecycle.
            itemList[position].algoliaProductViewModel.observe(owner, Observer { productList ->
                layoutManager.initialPrefetchItemCount = productList.size
                productAdapter.setList(productList)
                productAdapter.notifyDataSetChanged()
            })

            categoryProductsRecyclerView.adapter = productAdapter
            categoryProductsRecyclerView.layoutManager = layoutManager
            categoryProductsRecyclerView.setRecycledViewPool(viewPool)
        }
    }

    override fun getItemCount(): Int = itemList.size

    inner class ParentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryItemTitle: TextView = itemView.findViewById(R.id.search_cell_item_tv)
        val categoryTrySearch: TextView = itemView.findViewById(R.id.search_cell_item_try)
        val categoryProductsRecyclerView: RecyclerView = itemView.findViewById(R.id.horizontal_product_rv)
    }
}
