/*
 * Lists cart items in a RecyclerView, one row per item, with the item title and its total points.
 * Assigning cartList replaces the data and redraws every row.
 */
package com.raltevo.gacha.feature.revieworder

import android.view.ViewGroup
import com.meldavik.android.common.recycler.SHRecyclerViewAdapter
import com.meldavik.android.common.recycler.SHViewHolder
import gacha.common.data.model.cart.CartItem
import kotlinx.android.synthetic.main.review_order_item.view.*

class ReviewOrderItemAdapter : SHRecyclerViewAdapter<ReviewOrderItemAdapter.ViewHolder>() {
    var cartList: List<CartItem> = ArrayList()
        set(cartList) {
            field = cartList
            // Redraws all rows on each assignment; no per-item diffing is done.
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return cartList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        super.onBindViewHolder(holder, position)
        holder.bind(cartList[position])
    }

    class ViewHolder(parent: ViewGroup) : SHViewHolder(parent, R.layout.review_order_item) {
        fun bind(cartItem: CartItem) {
            itemView.reviewOrderItemName.text = cartItem.title
            // Shows the unit points times the quantity, so 120 points with quantity 3 shows "360".
            itemView.reviewOrderItemPoint.text = (cartItem.priceInPoints() * cartItem.quantity).toString()
        }
    }
}
