/*
 * Binds paged ProductItem rows into product cards for a RecyclerView, and the diff callback treats
 * two rows as one entry when their ids match. Recycled views keep whatever an earlier item set, so
 * each bind first resets the badge, the discount price and the strike-through. It then applies the
 * current item's rules. Clicks go to the onItemSelected callback, and images load from a thumbnail
 * URL built by getThumbnailUrl.
 */
package gacha.feature.shop

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import gacha.common.data.model.ProductItem
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.adapter.BasePagedListAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.view.ViewInterface

class ProductsAdapter(viewInterface: ViewInterface, val onItemSelected: (ProductItem) -> Unit) :
    BasePagedListAdapter<ProductItem>(
        viewInterface, object : DiffUtil.ItemCallback<ProductItem>() {
            override fun areItemsTheSame(oldItem: ProductItem, newItem: ProductItem): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ProductItem, newItem: ProductItem): Boolean {
                return oldItem.id == newItem.id
            }
        }
    ) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Vh {
        return Vh(parent)
    }

    inner class Vh(parent: ViewGroup) :
        BaseViewHolder<ProductItem>(parent, R.layout.item_product) {

        override fun bindView(item: ProductItem) {
            setItem(item)
            itemView.setOnClickListener {
                onItemSelected(item)
            }
            itemView.findViewById<ImageView>(R.id.ivProductImage).loadImageGlide(
                itemView.context,
                getThumbnailUrl(item.images.firstOrNull()),
                resize = 340
            )

            // Hidden first so a recycled view never keeps a badge from its previous item;
            // out-of-stock takes precedence over the discount badge.
            itemView.findViewById<TextView>(R.id.tv_badge_label).visibility = View.GONE
            if (item.currentlyNotInStock) {
                itemView.findViewById<TextView>(R.id.tv_badge_label).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_badge_label).apply {
                    text = context.resources.getString(R.string.out_of_stock)
                    backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            gacha.feature.productdetail.R.color.play_theme_color
                        )
                    )
                }
            } else {
                // The discount badge needs both isDiscounted and a non-blank discountPercent, so a
                // discounted item with a blank percent shows no badge.
                if (item.isDiscounted()) {
                    if (!item.discountPercent.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tv_badge_label).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_badge_label).apply {
                            backgroundTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.discount_color
                                )
                            )
                            item.discountPercent?.let { text = context.resources.getString(R.string.discount, it) }
                        }
                    }
                }
            }
            itemView.findViewById<AppTextView>(R.id.tvPrice).apply {
                // Clears the strike-through left by an earlier bind: API 23 and later used a
                // foreground drawable, and older versions used the paint flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    foreground = null
                else
                    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                text = item.pointsDescription()
            }

            itemView.findViewById<AppTextView>(R.id.tv_discount_Price).apply {
                visibility = View.GONE
            }
            // For a discounted item with a percent, tvPrice shows discountDescription struck
            // through and tv_discount_Price shows pointsDescription. Otherwise only tvPrice shows
            // pointsDescription.
            if (item.isDiscounted()) {
                if (!item.discountPercent.isNullOrBlank()) {
                    itemView.findViewById<AppTextView>(R.id.tv_discount_Price).apply {
                        visibility = View.VISIBLE
                        text = item.pointsDescription()
                    }
                    itemView.findViewById<AppTextView>(R.id.tvPrice).apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            foreground = context.getDrawable(R.drawable.points_strike)
                        else
                            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        text = item.discountDescription()
                    }
                }
            }
        }
    }


    // Inserts _300x before the extension of the last path segment: "a/b/cat.jpg" gives
    // "a/b/cat_300x.jpg" and "a/b/cat.v2.png" gives "a/b/cat.v2_300x.png". A last segment with no
    // dot is returned unchanged, and null gives null.
    private fun getThumbnailUrl(originalUrl: String?): String? {
        originalUrl?.let {
            val fileName = it.substring(it.lastIndexOf('/') + 1)
            val fileNameParts = fileName.split(".").toMutableList()
            if (fileNameParts.size > 1) {
                val extension = fileNameParts.removeAt(fileNameParts.size - 1)
                return it.substring(0, it.lastIndexOf('/')) + "/" + fileNameParts.joinToString(".") + "_300x." + extension
            }
            return originalUrl
        }
        return null
    }

    private fun formatPrice(price: Int) : String {
        return String.format("%,d", price)
    }
}
