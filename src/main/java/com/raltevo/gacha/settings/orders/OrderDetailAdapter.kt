/*
 * Shows each line item of a Storefront order as one row of a RecyclerView. Assigning ordersList
 * rebinds every row, and each ViewHolder fills its image, title and points text from one
 * OrderLineItemEdge. The points text comes from ProductPointsHelper, given the variant's price
 * amount and the line's quantity.
 */
package com.raltevo.gacha.settings.orders

import android.view.ViewGroup
import com.shopify.buy3.Storefront
import com.raltevo.gacha.settings.R
import com.meldavik.android.common.recycler.SHRecyclerViewAdapter
import com.meldavik.android.common.recycler.SHViewHolder
import gacha.common.data.util.ProductPointsHelper
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView

class OrderDetailAdapter : SHRecyclerViewAdapter<OrderDetailAdapter.ViewHolder>() {

    /**
     * Only assigning a new list triggers a redraw. The setter stores the value first, so the
     * notifyDataSetChanged call already sees the new size in getItemCount.
     */
    var ordersList: List<Storefront.OrderLineItemEdge> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = ordersList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        holder.bind(ordersList[position])
    }

    class ViewHolder(parent: ViewGroup) : SHViewHolder(parent, R.layout.list_item_order_detail) {

        fun bind(orderItem: Storefront.OrderLineItemEdge) {
            // The image load is skipped when node, variant, image or originalSrc is null.
            orderItem.node?.variant?.image?.originalSrc?.let {
                itemView.findViewById<AppImageView>(R.id.listItemOrderDetailImage).loadImageGlide(itemView.context, it)
            }

            itemView.findViewById<AppTextView>(R.id.listItemOrderDetailTitle).text = orderItem.node.title

            // The points text is set only when a price amount is present. The amount and the
            // line's quantity both go to ProductPointsHelper, which produces the text shown.
            orderItem.node?.variant?.priceV2?.amount?.let {
                val points = ProductPointsHelper(it, orderItem.node.quantity).description()

                itemView.findViewById<AppTextView>(R.id.listItemOrderDetailPoint).text = points
            }
        }
    }
}
