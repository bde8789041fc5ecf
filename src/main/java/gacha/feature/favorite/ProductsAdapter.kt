/*
 * Binds favorite products into grid cells, each showing its first image and its points text. Card
 * taps go to onItemSelected and heart taps go to onFavoriteClick, and both receive the bound item.
 */
package gacha.feature.favorite

import android.view.ViewGroup

import gacha.common.data.model.ProductItem
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.view.ViewInterface

import kotlinx.android.synthetic.main.item_favorite_product.view.*

class ProductsAdapter(
    viewInterface: ViewInterface,
    val onItemSelected: (ProductItem) -> Unit,
) :
    BaseRecyclerAdapter<ProductItem, ProductsAdapter.Vh>(
        listOf(), viewInterface
    ) {

    // Optional; while it is null, heart taps do nothing.
    var onFavoriteClick: ((ProductItem) -> Unit)? = null

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): Vh {
        return Vh(viewGroup)
    }

    // Declared inner so each holder can reach the adapter's onItemSelected and onFavoriteClick.
    inner class Vh(viewGroup: ViewGroup) :
        BaseViewHolder<ProductItem>(viewGroup, R.layout.item_favorite_product) {
        override fun bindView(item: ProductItem) {
            // Listeners are set again on every bind, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener {  onItemSelected.invoke(item) }
            // A product with no images passes null to the loader.
            itemView.ivProductImage.loadImageGlide(itemView.context, item.images.firstOrNull())
            itemView.tvPrice.text = item.pointsDescription()
            itemView.ivFavoriteProduct.setOnClickListener { onFavoriteClick?.invoke(item) }
        }

    }
}
