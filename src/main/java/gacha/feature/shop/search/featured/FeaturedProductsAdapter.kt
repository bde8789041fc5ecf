/*
 * Shows one horizontal strip of product cards built from AlgoliaProductItemViewHolder and passes a
 * tapped product to onItemSelected. The adapter starts with an empty list and gets its items from
 * outside through setList. After the base class binds a card, the card's width is set to a
 * fraction of the screen width, so about two and a half cards fit across the display.
 */
package gacha.feature.shop.search.featured

import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.presentation.ui.adapter.BaseRecyclerAdapter
import gacha.common.presentation.ui.view.ViewInterface
import gacha.feature.shop.R
import gacha.feature.shop.search.AlgoliaProductItemViewHolder

class FeaturedProductsAdapter(
    viewInterface: ViewInterface,
    private val onItemSelected: (AlgoliaProductViewModel) -> Unit
) : BaseRecyclerAdapter<AlgoliaProductViewModel, AlgoliaProductItemViewHolder>(emptyList(), viewInterface) {

    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): AlgoliaProductItemViewHolder =
        AlgoliaProductItemViewHolder(viewGroup, onItemSelected)

    override fun onBindViewHolder(holder: AlgoliaProductItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Worked example: on a 1080 px wide screen, 1080 / 2.6 = 415.38, and toInt truncates that
        // to a 415 px card.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_products_items).layoutParams.width =
            (getScreenWidth(holder.itemView.context) / 2.6).toInt()
    }

    /**
     * Returns the full width in pixels of the default display. It is looked up again on every
     * bind.
     */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }
}
