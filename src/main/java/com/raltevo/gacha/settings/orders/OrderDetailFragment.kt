package com.raltevo.gacha.settings.orders

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import com.raltevo.gacha.settings.R
import com.meldavik.android.common.extension.gone
import gacha.common.data.util.ProductPointsHelper
import gacha.common.presentation.ui.adapter.MarginItemDecoration
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.AddressUtil
import org.koin.android.viewmodel.ext.android.viewModel

class OrderDetailFragment : BaseTitleFrag<OrderDetailViewModel>(), HasToolbar {

    override val toolbarColor: Int = R.color.settings_theme_color

    override val vm: OrderDetailViewModel by viewModel()

    override var layoutId = R.layout.fragment_order_detail

    /**
     * This is set only by newInstance and kept in the arguments, so a screen the system recreates
     * still has it. When it is null, the screen stays unpopulated.
     */
    private var order: Storefront.OrderEdge?
        get() = arguments?.getSerializable("order") as Storefront.OrderEdge?
        set(value) {
            arguments = (arguments ?: Bundle()).apply { putSerializable("order", value) }
        }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        layoutTitleText?.text = getString(R.string.settings_my_orders)

        Log.d("order", Gson().toJson(order))

        // Every field below is filled only when the order edge has a node.
        order?.node?.let {
            val processedAt = it.processedAt

            requireView().findViewById<AppTextView>(R.id.orderDetailDate).text = getString(
                R.string.order_date_placeholder,
                processedAt.monthOfYear().asShortText,
                processedAt.dayOfMonth().asText,
                processedAt.year().asText
            )

            requireView().findViewById<AppTextView>(R.id.orderDetailNumber).text = it.orderNumber.toInt().toString()

            // This keeps two decimals, so an amount of 5.5 shows as "5.50".
            val shippingAndHandlingPrice = String.format("%.2f", it.totalShippingPriceV2.amount.toFloat())

            // The first "$" is literal and the second starts the template, so this gives "$5.50".
            requireView().findViewById<AppTextView>(R.id.orderShippingAndHandling).text = "$$shippingAndHandlingPrice"

            var totalPoints = 0

            // This counts line items, not units: two lines of three units each give 2.
            val quantity = it.lineItems.edges.size

            // Null edges or nodes are skipped, and each remaining line adds its points, derived
            // from price and quantity.
            it.lineItems.edges.forEach { edge ->
                edge?.node?.let { lineItem ->
                    totalPoints += ProductPointsHelper(lineItem.variant?.priceV2?.amount, lineItem.quantity).points()
                }
            }

            // The singular or plural total text is chosen by the line-item count.
            if (quantity == 1) {
                requireView().findViewById<AppTextView>(R.id.orderDetailTotal).text =
                    getString(R.string.settings_order_detail_total_placeholder_single, totalPoints)
            } else {
                requireView().findViewById<AppTextView>(R.id.orderDetailTotal).text =
                    getString(R.string.settings_order_detail_total_placeholder_multiple, totalPoints, quantity)
            }

            val orderDetailAdapter = OrderDetailAdapter()

            requireView().findViewById<RecyclerView>(R.id.orderDetailItemList).apply {
                adapter = orderDetailAdapter
                layoutManager = LinearLayoutManager(this@OrderDetailFragment.context, RecyclerView.VERTICAL, false)
                addItemDecoration(MarginItemDecoration(this@OrderDetailFragment.resources.getDimension(R.dimen.order_detail_item_margin).toInt()))
            }

            orderDetailAdapter.ordersList = it.lineItems.edges

            // Show the tracking number of the first fulfillment, otherwise hide the tracking row
            if (!it.successfulFulfillments.isNullOrEmpty() && !it.successfulFulfillments.first().trackingInfo.isNullOrEmpty()) {
                // Only the first tracking entry of the first successful fulfillment is shown.
                val trackingInfo = it.successfulFulfillments.first().trackingInfo.first()

                requireView().findViewById<AppTextView>(R.id.orderDetailTrackShipment).text = trackingInfo.number

                requireView().findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer).setOnClickListener {
                    // The tracking URL is opened as given, in whatever app handles ACTION_VIEW.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(trackingInfo.url))

                    startActivity(browserIntent)
                }
            } else {
                // The divider is hidden together with the row so that no separator is left
                // orphaned.
                requireView().findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer).gone()

                requireView().findViewById<View>(R.id.orderDetailTrackShipmentDivider).gone()
            }

            requireView().findViewById<AppTextView>(R.id.orderDetailShippingName).text = it.shippingAddress.name

            requireView().findViewById<AppTextView>(R.id.orderDetailShippingAddress).text = AddressUtil.getFormattedAddress(
                it.shippingAddress.address1,
                it.shippingAddress.address2,
                it.shippingAddress.city,
                it.shippingAddress.provinceCode,
                it.shippingAddress.zip
            )
        }
    }

    companion object {
        const val TAG = "OrderDetailFragment"

        fun newInstance(order: Storefront.OrderEdge): OrderDetailFragment {
            return OrderDetailFragment().apply {
                this.order = order
            }
        }
    }
}
