/*
 * Passes order lookups straight to MyOrdersDataSrc, adding no caching, mapping or filtering.
 */
package gacha.common.data.domain.shopify.orders

import com.shopify.buy3.Storefront

class MyOrdersRepo(
    private val remote: MyOrdersDataSrc
) {
    suspend fun getOrders(
        startDate: String?,
        endDate: String?
    ): List<Storefront.OrderEdge> {
        return remote.getOrders(startDate,endDate)
    }
}
