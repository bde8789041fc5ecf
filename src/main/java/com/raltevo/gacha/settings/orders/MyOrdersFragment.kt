/*
 * Shows the orders returned by MyOrdersViewModel, newest first, and opens ReviewOrderScreen for a
 * tapped order or for an order id given when the fragment is created. When the view is created,
 * init sets up the title bar and the list, observe registers the list callback, and then all
 * orders are requested. init must run before observe because the callback looks up the list view.
 * The filter button opens FilterOrdersDialog, whose applyFilter callback asks for orders in a date
 * range. Each new emission of onGetOrders puts a fresh adapter on the list.
 */
package com.raltevo.gacha.settings.orders

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.gacha.feature.revieworder.FragmentType
import com.raltevo.gacha.settings.R
import com.raltevo.gacha.settings.di.injectFeature
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.adapter.MarginItemDecoration
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import org.koin.android.viewmodel.ext.android.viewModel

class MyOrdersFragment : BaseTitleFrag<MyOrdersViewModel>(), HasToolbar, ScreenWithTopBar, FilterOrdersDialog.FilterOrdersDialogListener {
    companion object {
        /**
         * The id is set as a plain property, not through the arguments Bundle, so only the
         * instance created here holds it.
         */
        fun newInstance(deepLinkingOrderId: String? = null) = MyOrdersFragment().also {
            it.deepLinkingOrderId = deepLinkingOrderId
        }

        const val TAG = "MyOrdersFragment"
    }

    override val vm by viewModel<MyOrdersViewModel>()
    override var layoutId: Int = R.layout.fragment_my_orders
    override val toolbarColor: Int = R.color.settings_theme_color
    var deepLinkingOrderId: String? = null

    /**
     * Null until the dialog reports a choice, then handed back to FilterOrdersDialog.newInstance
     * the next time the dialog opens.
     */
    var filterIndex: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        init()
        observe()
        // The first load passes no dates, so both default to null and the list is unfiltered.
        vm.getMyOrders()
    }

    /**
     * Only startDate decides whether the badge shows. A start date with a null end date shows "1",
     * but an end date alone leaves the badge hidden after the click handler hid it.
     */
    override fun applyFilter(startDate: String?, endDate: String?, filterIndex: Int?) {
        this.filterIndex = filterIndex
        // Switches the icon back from the open icon set by the click handler.
        layoutTitleOption?.setImageResource(R.drawable.ic_filter)
        vm.getMyOrders(startDate, endDate)
        if (!startDate.isNullOrEmpty()) {
            layoutTitleOptionText?.visible()
            layoutTitleOptionText?.text = "1"
        }
    }

    /**
     * Resets only the title icon and badge, so filterIndex and the loaded list stay as they were.
     */
    override fun onDismissed() {
        layoutTitleOption?.setImageResource(R.drawable.ic_filter)
        layoutTitleOptionText?.gone()
    }

    private fun init(){
        layoutTitleBack?.setOnClickListener {
            onBackNavigation()
        }
        layoutTitleText?.text = getString(R.string.settings_my_orders)

        layoutTitleOption?.run {
            visible()
            setImageResource(R.drawable.ic_filter)

            setOnClickListener {
                // Hidden while the dialog is open; applyFilter shows it again if a start date
                // comes back.
                layoutTitleOptionText?.gone()
                layoutTitleOption?.setImageResource(R.drawable.ic_filter_open)
                FilterOrdersDialog
                    .newInstance(filterIndex)
                    .show(childFragmentManager, FilterOrdersDialog.TAG)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.fragmentMyOrdersList).apply {
            layoutManager = LinearLayoutManager(this@MyOrdersFragment.context, LinearLayoutManager.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.fragmentMyOrdersList).apply {
            // getDimension returns pixels as a float, and toInt drops the fraction, so 12.6
            // becomes 12.
            addItemDecoration(MarginItemDecoration(this@MyOrdersFragment.resources.getDimension(R.dimen.list_item_vertical_margin).toInt()))
        }
    }

    private fun observe() {
        // Bound to viewLifecycleOwner, so callbacks stop once the view is destroyed.
        vm.onGetOrders.observe(viewLifecycleOwner, Observer { orders ->
            val sorted = orders.sortedByDescending {
                // Sorts by epoch milliseconds, descending: an order at 10:00 comes before one at
                // 09:00.
                it.node.processedAt.toDate().time
            }

            MyOrdersAdapter().apply {
                this@MyOrdersFragment.requireView().findViewById<RecyclerView>(R.id.fragmentMyOrdersList).run {
                    adapter = this@apply
                }
                ordersList = sorted
                // The callback receives a row position, which indexes sorted, the same list given
                // to ordersList in this emission.
                setOnItemClickListener {
                    navigateTo(
                        ReviewOrderScreen(
                            order = sorted[it],
                            fragmentType = FragmentType.SETTING_ORDER_DETAILS.value
                        )
                    )
                }
            }

            // Open the order passed in by a deep link, if it is in the list
            if (!deepLinkingOrderId.isNullOrEmpty()) {
                // Ids are compared as strings. If no order matches, nothing opens, and the id is
                // still cleared below.
                sorted.firstOrNull { order -> order.node.id.toString() == deepLinkingOrderId }?.also { order ->
                    navigateTo(
                        ReviewOrderScreen(
                            order = order,
                            fragmentType = FragmentType.SETTING_ORDER_DETAILS.value
                        )
                    )
                }
                // A deep link is followed once, not again when the list comes back.
                deepLinkingOrderId = null
            }
        })
    }
}
