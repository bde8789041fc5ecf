/*
 * Loads orders from dm.ordersRepo inside request and publishes the result on onGetOrders for
 * MyOrdersFragment to observe.
 */
package com.raltevo.gacha.settings.orders

import com.shopify.buy3.Storefront
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class MyOrdersViewModel(dataManager: DataManager): BaseViewModel(dataManager) {

    val onGetOrders = SingleLiveEvent<List<Storefront.OrderEdge>>()

    /**
     * Null dates go straight to getOrders; the fragment's first load uses them.
     */
    fun getMyOrders(startDate: String? = null, endDate: String? = null) {
        request {
            val orders = dm.ordersRepo.getOrders(startDate, endDate)
            onGetOrders.value = orders
        }
    }
}
