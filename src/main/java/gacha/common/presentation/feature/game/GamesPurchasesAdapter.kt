/*
 * Shows diamond products in a list where rows alternate between a left and a right price button,
 * and reports taps through an Rx stream. replaceAllItems swaps the list and redraws every row.
 * onBindViewHolder lets the view holder fill in the image, title, diamond count and price, then
 * hides one button by position. It wires the row body and both buttons to onPurchaseClicked, which
 * pushes the product at that position into the PublishSubject that getViewClickedObservable
 * exposes.
 */
package gacha.common.presentation.feature.game

import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.meldavik.android.common.extension.gone

import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.firstImage
import gacha.common.data.model.getDiamondsValue
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.toggleGone
import gacha.common.presentation.ui.adapter.BaseViewHolder
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.view.setMargins

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.text.DecimalFormat

class GamesPurchasesAdapter : RecyclerView.Adapter<GamesPurchasesAdapter.GamesPurchaseViewHolder>() {

    /**
     * This is a hot subject, so a tap is delivered only to the subscribers present at that moment.
     */
    private val mViewClickSubject = PublishSubject.create<DiamondProduct>()
    private var products: List<DiamondProduct> = mutableListOf()

    fun getViewClickedObservable(): Observable<DiamondProduct> {
        return mViewClickSubject
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GamesPurchaseViewHolder {
        return GamesPurchaseViewHolder(parent)
    }

    fun replaceAllItems(items: List<DiamondProduct>) {
        products = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GamesPurchaseViewHolder, position: Int) {
        holder.bindView(products[position])

        // Even positions show the left price button, odd positions the right one
        if (position % 2 == 0) {
            holder.itemView.findViewById<AppTextView>(R.id.tvPurchase_right).gone()
        } else {
            // Only position 1 is given a 92dp top margin here.
            if (position == 1) {
                val mainFrame = holder.itemView.findViewById<ConstraintLayout>(R.id.mainFrame)
                mainFrame.setMargins(topMarginDp = 92)
            }
            holder.itemView.findViewById<AppTextView>(R.id.tvPurchase_left).gone()
        }

        // The row body and both price buttons share one handler, so a tap on any of them emits the
        // same product.
        holder.itemView.findViewById<LinearLayout>(R.id.dataHolder).setOnClickListener {
            onPurchaseClicked(position)
        }

        holder.itemView.findViewById<AppTextView>(R.id.tvPurchase_left).setOnClickListener {
            onPurchaseClicked(position)
        }

        holder.itemView.findViewById<AppTextView>(R.id.tvPurchase_right).setOnClickListener {
            onPurchaseClicked(position)
        }
    }

    /**
     * This reads products at call time, using the position captured when the row was bound.
     */
    private fun onPurchaseClicked(position: Int) {
        mViewClickSubject.onNext(products[position])
    }

    class GamesPurchaseViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder<DiamondProduct>(viewGroup, R.layout.item_game_purchase_v2) {

        override fun bindView(item: DiamondProduct) {
            val image = item.product.firstImage()

            val gameImage = itemView.findViewById<AppImageView>(R.id.imgPurchase)
            gameImage.loadImageGlide(context.applicationContext, image)

            val gameTitle = itemView.findViewById<AppTextView>(R.id.tvPurchaseName)
            gameTitle.text = item.product.title

            // The diamond count is shown with grouped thousands, for example 1000 as 1,000 where
            // the locale uses commas, and it is skipped when getDiamondsValue returns null.
            val diamonds = item.product.getDiamondsValue()?.toDouble()
            diamonds?.let {
                val diamondsCount = itemView.findViewById<AppTextView>(R.id.tvDiamondsCount)
                diamondsCount.text = DecimalFormat("#,###").format(it)
            }

            // Both buttons get the same price text, because which one stays visible depends on
            // position and is decided in the adapter.
            itemView.findViewById<AppTextView>(R.id.tvPurchase_right).text = item.skuDetails.price
            itemView.findViewById<AppTextView>(R.id.tvPurchase_left).text = item.skuDetails.price

            // A price below originalPrice marks a sale, so both buttons turn purple and tvSale
            // gets true. Otherwise the buttons are pink and tvSale gets false.
            itemView.findViewById<AppTextView>(R.id.tvPurchase_left).setBackgroundResource(
                if (item.skuDetails.price < item.skuDetails.originalPrice) R.drawable.bg_curved_purple else R.drawable.bg_curved_pink)

            itemView.findViewById<AppTextView>(R.id.tvPurchase_right).setBackgroundResource(
                if (item.skuDetails.price < item.skuDetails.originalPrice) R.drawable.bg_curved_purple else R.drawable.bg_curved_pink)

            itemView.findViewById<AppTextView>(R.id.tvSale)
                .toggleGone(item.skuDetails.price < item.skuDetails.originalPrice)
        }
    }
}
