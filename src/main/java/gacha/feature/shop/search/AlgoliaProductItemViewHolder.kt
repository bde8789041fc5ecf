/*
 * Binds one Algolia search product to an item_product row: it loads a resized thumbnail, picks an
 * out-of-stock or discount badge, and shows the price. When a discount percent is present, the
 * price is struck through and the discounted price appears beside it. bindView first resets the
 * badge, the strike-through and the discount price view, because a recycled row keeps whatever the
 * previous item set. Clicking the row passes the bound item to the caller's onItemSelected
 * callback.
 */
package gacha.feature.shop.search

import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.feature.shop.R
import kotlinx.android.synthetic.main.item_product.view.*

class AlgoliaProductItemViewHolder(
    viewGroup: ViewGroup,
    private val onItemSelected: (AlgoliaProductViewModel) -> Unit
) : BaseViewHolder<AlgoliaProductViewModel>(viewGroup, R.layout.item_product) {
    override fun bindView(item: AlgoliaProductViewModel) {
        itemView.setOnClickListener { onItemSelected(item) }

        itemView.ivProductImage.run {
            loadImageGlide(context = itemView.context, url = getThumbnailUrl(item.thumbnailUrl), resize = 340)
        }

        // The badge starts hidden, so it only shows for a matching case; being out of stock takes
        // priority over a discount.
        itemView.tv_badge_label.visibility = View.GONE
        if (item.currentlyNotInStock) {
            itemView.tv_badge_label.run {
                visibility = View.VISIBLE
                text = resources.getString(R.string.out_of_stock)
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context, gacha.feature.productdetail.R.color.play_theme_color)
                )
            }
        } else if (item.isDiscounted() && !item.discountPercent.isNullOrBlank()) {
            itemView.tv_badge_label.run {
                visibility = View.VISIBLE
                backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.discount_color
                    )
                )
                item.discountPercent?.let { text = resources.getString(R.string.discount, it) }
            }
        }

        itemView.tvPrice.run {
            // Clears a strike-through left by a previously bound discounted item: on API 23 and up
            // it is the foreground drawable, below that it is the paint flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                foreground = null
            } else {
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            text = item.pointsDescription()
        }

        itemView.tv_discount_Price.run {
            visibility = View.GONE

            if (item.isDiscounted() && !item.discountPercent.isNullOrBlank()) {

                visibility = View.VISIBLE

                // View foreground drawables need API 23, so older versions fall back to setting
                // STRIKE_THRU_TEXT_FLAG on the text paint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    itemView.tvPrice.foreground = itemView.tvPrice.context.getDrawable(R.drawable.points_strike)
                } else {
                    itemView.tvPrice.paintFlags = itemView.tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                // After the swap, this view shows pointsDescription and the struck-through tvPrice
                // shows discountDescription.
                text = item.pointsDescription()
                itemView.tvPrice.text = item.discountDescription()
            }
        }
    }

    private fun formatPrice(price: Int): String {
        return String.format("%,d", price)
    }

    // Turns ".../name.ext" into ".../name_300x.ext"; URLs without an extension are returned unchanged
    private fun getThumbnailUrl(url: String?): String? {
        url?.let {
            var filename = url.substring(it.lastIndexOf('/') + 1)
            val parts = filename.split(".").toMutableList()

            // With cdn/a/img.v2.png, filename is img.v2.png and parts are [img, v2, png], so only
            // the last part becomes the extension and the result is cdn/a/img.v2_300x.png.
            if (parts.size > 1) {
                val extension = parts.removeAt(parts.size - 1)
                val folder = url.substring(0, it.lastIndexOf('/'))
                filename = parts.joinToString(".")
                return "$folder/$filename" + "_300x." + extension
            }
        }
        return url
    }
}
