/*
 * Lists shipment order items with their image, title, weight, points and a click callback that
 * receives the product id. Assigning cartList redraws every row. bind sets a view only when its
 * field is non-null; a null field leaves the view as it was from any earlier bind of the same
 * recycled holder.
 */
package com.raltevo.gacha.feature.revieworder

import android.view.ViewGroup
import com.meldavik.android.common.extension.visible
import com.meldavik.android.common.recycler.SHRecyclerViewAdapter
import com.meldavik.android.common.recycler.SHViewHolder
import gacha.common.core.util.App
import gacha.common.presentation.glide.loadImageGlide
import kotlinx.android.synthetic.main.review_shipment_item.view.*

class ReviewOrderShipmentAdapter(private val onItemClicked: (productId: String) -> Unit) : SHRecyclerViewAdapter<ReviewOrderShipmentAdapter.ViewHolder>() {
    var cartList: List<ShipmentOrderItem> = ArrayList()
        set(cartList) {
            field = cartList
            // Replaces the whole list and redraws every row.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return cartList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // Each holder keeps the adapter's click callback.
        return ViewHolder(parent, onItemClicked)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        super.onBindViewHolder(holder, position)
        holder.bind(cartList[position])
    }

    class ViewHolder(parent: ViewGroup, val onItemClicked: (productId: String) -> Unit) : SHViewHolder(parent, R.layout.review_shipment_item) {
        fun bind(cartItem: ShipmentOrderItem) {
            cartItem.productImage?.let {
                // Glide loads the image with the application context, not the view's context.
                itemView.listItemReviewShipmentImage.loadImageGlide(App.context.applicationContext, it)
            }
            cartItem.title?.let {
                itemView.listItemReviewShipmentName.text = it
            }

            // Shows the weight and only the lowercased first letter of the unit, so 2.5 with
            // "Kilograms" shows "2.5 k". The label is set only when both values are present, and
            // an empty unit string makes first() throw.
            cartItem.weight?.let { weight ->
                cartItem.weightUnit?.let { unit ->
                    itemView.listItemReviewShipmentDimensions.text = "$weight ${unit.first().lowercaseChar()}"
                }
            }

            // The points label is made visible only when a price exists; 40 points with quantity 2
            // shows "80".
            cartItem.priceInPoints?.let { price ->
                itemView.listItemReviewShipmentPoint.visible()
                itemView.listItemReviewShipmentPoint.text = (price * cartItem.quantity).toString()
            }

            // A row with no id gets no click listener from this bind.
            cartItem.id?.let { id ->
                itemView.itemRootView.setOnClickListener {
                    onItemClicked(id)
                }
            }
        }
    }
}
