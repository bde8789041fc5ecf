/*
 * Shows each Storefront order as a row built from list_item_orders. Each row holds the first line
 * item's image and title, the order number, a count of the other items and a shipped or in-process
 * status. Assigning ordersList redraws the list, and onBindViewHolder hands each position's
 * OrderEdge to ViewHolder.bind.
 */
package com.raltevo.gacha.settings.orders

import android.view.ViewGroup

import com.shopify.buy3.Storefront
import com.raltevo.gacha.settings.R
import com.meldavik.android.common.recycler.SHRecyclerViewAdapter
import com.meldavik.android.common.recycler.SHViewHolder

import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView

import java.util.ArrayList

class MyOrdersAdapter : SHRecyclerViewAdapter<MyOrdersAdapter.ViewHolder>() {

  /**
   * Only assigning a new list triggers the redraw, and notifyDataSetChanged rebinds every visible
   * row.
   */
  var ordersList: List<Storefront.OrderEdge> = ArrayList()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun getItemCount(): Int {
    return ordersList.size
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(parent)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    holder.bind(ordersList[position])
  }

  class ViewHolder(parent: ViewGroup) : SHViewHolder(parent, R.layout.list_item_orders) {
    fun bind(order: Storefront.OrderEdge) {
      val resources = itemView.resources
      val node = order.node
      // The image and title come only from the first line item. Safe calls leave them empty when
      // its variant or image is null.
      val firstLineItem = node.lineItems.edges?.first()?.node

      itemView.findViewById<AppImageView>(R.id.listItemMyOrdersImage)
        .loadImageGlide(itemView.context, firstLineItem?.variant?.image?.originalSrc)

      itemView.findViewById<AppTextView>(R.id.listItemMyOrdersNumber).apply {
        text = resources.getString(R.string.settings_my_orders_number_placeholder, node.orderNumber)
      }

      itemView.findViewById<AppTextView>(R.id.listItemMyOrdersTitle).apply {
        text = firstLineItem?.title
      }

      // Other line items are summarised as a count
      val count = node.lineItems.edges.size
      // For example, 3 line items show the first item's title plus a count of 2. A single line
      // item clears the count a recycled row may still show.
      if (count > 1) {
        itemView.findViewById<AppTextView>(R.id.listItemMyOrdersExtras).apply {
          text =
            resources.getString(R.string.settings_my_orders_extra_placeholder, (count - 1))
        }
      } else {
        itemView.findViewById<AppTextView>(R.id.listItemMyOrdersExtras).text = ""
      }

      // A null or empty fulfillment list shows the in-process text, and any fulfillment shows
      // shipped. Both branches set the text and the appearance, so a recycled row never keeps the
      // other state's style.
      if (node.successfulFulfillments.isNullOrEmpty()) {
        itemView.findViewById<AppTextView>(R.id.listItemMyOrdersInfo).apply {
          text = resources.getString(R.string.process)
          setTextAppearance(itemView.context, R.style.TA_AvenirBook_12_Settings)
        }
      } else {
        itemView.findViewById<AppTextView>(R.id.listItemMyOrdersInfo).apply {
          text = resources.getString(R.string.shipped)
          setTextAppearance(itemView.context, R.style.TA_AvenirBook_12_SettingsLight)
        }
      }
    }
  }
}
