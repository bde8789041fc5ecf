/*
 * Binds cart entries to rows in a RecyclerView, using a placeholder row for entries of type EMPTY
 * and a full product row for all others. The full row shows image, title, a description built from
 * material, dimensions and weight, quantity, size, a color swatch, a discount or out-of-stock
 * badge and a points price. Taps on quantity and the move button go to the CartAdapterListener
 * passed in; the adapter itself never edits the list. Each row holder loads a color table from a
 * raw JSON resource when it is created.
 */
package gacha.feature.cart

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.gson.Gson
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible
import gacha.common.core.ext.separated
import gacha.common.data.model.cart.CartItem
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.picker.color.ColorModel
import gacha.common.presentation.ui.view.ViewInterface
import java.util.Locale

class CartAdapter(viewInterface: ViewInterface, private val listener: CartAdapterListener)
    : BaseRecyclerAdapter<CartItem, BaseViewHolder<CartItem>>(emptyList(), viewInterface) {

    inner class Vh(viewGroup: ViewGroup) : BaseViewHolder<CartItem>(viewGroup, R.layout.item_cart) {

        var colorList =  listOf<ColorModel>()

        init {
            // Parsed in each holder's init, so every new row holder reads and parses the raw color
            // file once.
            colorList = getAllColorList()

            itemView.findViewById<AppButton>(R.id.btnMoveItem).setOnClickListener {
                // Set once per holder; the item is fetched through getItem() at tap time rather
                // than captured here.
                getItem()?.let { item -> listener.moveItem(item) }
            }
        }

        override fun bindView(item: CartItem) {

            var saveForLaterCopy: Int
            // REMOTE rows label the button save-for-later and LOCAL rows move-to-cart; any other
            // type returns before any view is bound.
            when (item.type) {
                CartItem.Type.REMOTE -> {
                    saveForLaterCopy = R.string.save_for_later
                }
                CartItem.Type.LOCAL -> {
                    saveForLaterCopy = R.string.move_to_ccart
                }
                else -> {
                    return
                }
            }

            itemView.findViewById<AppButton>(R.id.btnMoveItem).setText(saveForLaterCopy)

            itemView.findViewById<AppImageView>(R.id.ivProductImage).loadImageGlide(itemView.context, item.productImage)

            itemView.findViewById<AppTextView>(R.id.tvTitle).text = item.title
            onSetupDescription(item)
            showPrice(item)

            itemView.findViewById<AppTextView>(R.id.quantityView).text = item.quantity.toString()

            // Reassigned on every bind so the callback carries this binding's item.
            itemView.findViewById<AppTextView>(R.id.quantityView).setOnClickListener {
                listener.updateQuantity(item)
            }

            // SHOW SIZE
            itemView.findViewById<AppTextView>(R.id.tv_size_variant).invisible()
            // invisible rather than gone keeps the size slot's space when there is no size; a size
            // of "m" shows as "M".
            item.size?.let {
                itemView.findViewById<AppTextView>(R.id.tv_size_variant).visible()
                itemView.findViewById<AppTextView>(R.id.tv_size_variant).text = it.uppercase(Locale.getDefault())
            }

            // SHOW COLOR
            itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant).gone()
            item.color?.let { actualColorName ->
                val foundColor = colorList.firstOrNull {
                    // Model names are lowercased but the item's color is not, so a match needs the
                    // item's string already lowercase: "navy" matches a model named "Navy", while
                    // "Navy" does not.
                    it.name.lowercase(Locale.getDefault()) == actualColorName
                }?.hex
                itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant_text).visible()
                itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant_text).text = actualColorName

                // With a hex found, the text label is hidden and the swatch is tinted with that
                // color; without one, the raw color name stays as text.
                foundColor?.let {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant_text).gone()
                    itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant).visible()
                    ViewCompat.setBackgroundTintList(
                        itemView.findViewById<AppCompatTextView>(R.id.tv_color_variant),
                        ColorStateList.valueOf(Color.parseColor(it))
                    )
                }
            }

            // SHOW BADGE LABEL
            itemView.findViewById<AppTextView>(R.id.tv_badge_label).gone()
            // The discount badge needs both isDiscounted() and a non-blank percent; the same test
            // gates the struck price in showPrice.
            if (item.isDiscounted() && !item.discountPercent.isNullOrBlank()) {
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).visible()
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).setText(
                    itemView.findViewById<AppTextView>(R.id.tv_badge_label).context.resources.getString(
                        R.string.discount,
                        item.discountPercent
                    )
                )
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        itemView.findViewById<AppTextView>(R.id.tv_badge_label).context,
                        R.color.discount_color
                    )
                )
            }

            // Runs after the discount check, so an item both discounted and out of stock ends with
            // the out-of-stock text and tint; zero or negative stock counts as out of stock.
            if (item.availableQuantity <= 0) {
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).visible()
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).setText(
                    itemView.findViewById<AppTextView>(R.id.tv_badge_label).context.resources.getString(
                        R.string.out_of_stock
                    )
                )
                itemView.findViewById<AppTextView>(R.id.tv_badge_label).backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        itemView.findViewById<AppTextView>(R.id.tv_badge_label).context,
                        R.color.play_theme_color
                    )
                )
            }
        }

        /**
         * Display price. Show discount price + sale price if available.
         */
        private fun showPrice(item: CartItem) {
            // Grey full price is the default; only the discounted branch shows tvComparedAt and
            // recolors this text.
            itemView.findViewById<AppTextView>(R.id.tvPrice).text = formatPrice(item.priceInPoints())
            itemView.findViewById<AppTextView>(R.id.tvComparedAt).gone()
            itemView.findViewById<AppTextView>(R.id.tvPrice).setTextColor(ContextCompat.getColor(context, R.color.grey))
            if (item.isDiscounted() && !item.discountPercent.isNullOrBlank()) {
                itemView.findViewById<AppTextView>(R.id.tvComparedAt).visible()
                // View.foreground exists only from API 23, so older devices strike the text
                // through a paint flag instead of the drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    itemView.findViewById<AppTextView>(R.id.tvComparedAt).foreground = itemView.findViewById<AppTextView>(R.id.tvComparedAt).context.getDrawable(gacha.feature.shop.R.drawable.points_strike)
                } else {
                    itemView.findViewById<AppTextView>(R.id.tvComparedAt).paintFlags = itemView.findViewById<AppTextView>(R.id.tvComparedAt).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
                // The struck line shows discountInPoints(), while tvPrice keeps priceInPoints() in
                // the discount color.
                itemView.findViewById<AppTextView>(R.id.tvComparedAt).text = formatPrice(
                    price = item.discountInPoints())
                itemView.findViewById<AppTextView>(R.id.tvPrice).text = formatPrice(
                    price = item.priceInPoints())
                itemView.findViewById<AppTextView>(R.id.tvPrice)
                    .setTextColor(ContextCompat.getColor(
                      itemView.findViewById<AppTextView>(R.id.tvPrice).context,
                      R.color.discount_color))
            }
        }

        private fun formatPrice(price: Int): String {
            // Groups thousands per the default locale, e.g. 12500 becomes "12,500" in an English
            // locale.
            return String.format("%,d", price)
        }

        private fun getAllColorList(): List<ColorModel> {
            val inputStream = context.resources.openRawResource(gacha.common.presentation.R.raw.colors_list)
            val allColors = inputStream.bufferedReader().use { it.readText() }

            // Gson maps the JSON array onto ColorModel objects; a malformed file throws here,
            // during holder construction.
            return Gson().fromJson(allColors, Array<ColorModel>::class.java).asList()
        }

        @SuppressLint("SetTextI18n")
        private fun onSetupDescription(item: CartItem) {

            // Dimensions are strings: each is kept only if it parses as a number other than zero,
            // so "0" or "0.0" is dropped, and text that fails to parse is logged and skipped
            // instead of failing the bind.
            val material = item.metadata?.material?.value
            val height = item.metadata?.height?.value
            val width = item.metadata?.width?.value
            val depth = item.metadata?.depth?.value
            val depthUnit = item.metadata?.depthUnit?.value
            val weight = item.weight
            // Only the unit's first letter is used, lowercased, so weight 200 with unit "Grams"
            // shows "200g".
            val weightUnit = item.weightUnit?.first()?.lowercaseChar()

            val details = java.util.ArrayList<String?>()
            val dimensions = java.util.ArrayList<String?>()

            details.add(material)
            try {
            if (height != null && 0.0 != height.toDouble()) dimensions.add(height)
            } catch (e: Exception) {
                Log.v("CartAdapter", "invalid number : $height ${item.productId} variant: ${item.variantId}")
            }

            try {
                if (width != null && 0.0 != width.toDouble()) dimensions.add(width)
            } catch (e: Exception) {
                Log.v("CartAdapter", "invalid number : $width ${item.productId} variant: ${item.variantId}")
            }

            try {
                if (depth != null && 0.0 != depth.toDouble()) dimensions.add(depth)
            } catch (e: Exception) {
                Log.v("CartAdapter", "invalid number : $depth ${item.productId} variant: ${item.variantId}")
            }

            // Whitespace is stripped from the joined dimensions; the depth unit is appended once
            // to the whole string, and nothing is added when no dimension survived.
            var dimensionsJoined = dimensions.separated("x").replace("\\s".toRegex(), "")
            if (dimensionsJoined.isNotEmpty()) {
                dimensionsJoined += depthUnit
                details.add(dimensionsJoined)
            }

            weight?.let {
                details.add("$weight$weightUnit")
            }

            itemView.findViewById<AppTextView>(R.id.tvDescription).text = details.separated(",").trim()
        }
    }

    /**
     * Binds nothing; the layout alone renders the placeholder.
     */
    inner class EmptyVh(viewGroup: ViewGroup) : BaseViewHolder<CartItem>(viewGroup, R.layout.item_cart_placeholder) {
        override fun bindView(item: CartItem) {}
    }

    /**
     * Only the two values from getItemViewType reach here; anything else throws.
     */
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<CartItem> {
        return when (viewType) {
            ItemType.NORMAL.value -> Vh(viewGroup)
            ItemType.EMPTY.value -> EmptyVh(viewGroup)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Only EMPTY entries get the placeholder; REMOTE, LOCAL and any other type get the full row.
     */
    override fun getItemViewType(position: Int) = when(list[position].type) {
        CartItem.Type.EMPTY -> ItemType.EMPTY.value
        else -> ItemType.NORMAL.value
    }

    enum class ItemType(val value: Int) {
        NORMAL(0),
        EMPTY(1),
    }
}
