/*
 * Fetches the orders of the customer whose access token is stored in SharedPref from the Shopify
 * Storefront GraphQL API, optionally limited to a processed-date range. getOrders turns the two
 * date strings into a search filter and builds a query selecting each order's number, totals,
 * shipping cost and address, tracking info, status URL and line items. It sends that query through
 * AppShopifyClient and unwraps the order edges. Nothing is cached between calls, so every call
 * issues a fresh query.
 */
package gacha.common.data.domain.shopify.orders

import com.shopify.buy3.Storefront
import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.pref.SharedPref

/**
 * Holds no state of its own: the client performs the network call, and pref supplies the customer
 * token, which is read each time a query is built.
 */
class MyOrdersDataSrc(
    private val client: AppShopifyClient,
    private val pref: SharedPref
) {
    /**
     * Returns the raw Storefront order edges rather than mapped models, so callers can rely only
     * on the fields selected in the query below.
     */
    suspend fun getOrders(
        startDate: String?,
        endDate: String?
    ): List<Storefront.OrderEdge> {
        // Only filter by processed date when both bounds are given
        val query: String? = if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()) {
            "processed_at:>=$startDate processed_at:<=$endDate"
        } else {
            // When one or both bounds are null or empty, for example a start date with an empty
            // end date, no filter is built and null is passed as the orders query argument instead
            // of a one-sided range.
            null
        }
        // Requests only the first 100 orders and, for each order, its first 100 line items. No
        // after-cursor is passed, so orders or line items beyond those counts are not fetched by
        // this call.
        val queryGraph = Storefront.query { rootQuery ->
            rootQuery.customer(
                pref.shopifyToken,
                { customerQuery ->
                    customerQuery.orders(
                        { args ->
                            args
                                .query(query)
                                .first(100)
                        },
                        { orders ->
                            orders.edges { edge ->
                                edge.node { order ->
                                    order.orderNumber()
                                        .totalPriceV2 { money ->
                                            money.amount()
                                                .currencyCode()
                                        }
                                        .processedAt()
                                        .successfulFulfillments { fulfillment ->
                                            fulfillment
                                                .trackingInfo { info ->
                                                    info
                                                        .number()
                                                        .url()
                                                }
                                        }
                                        .totalShippingPriceV2 { money ->
                                            money.amount()
                                        }
                                        .statusUrl()
                                        .shippingAddress { address ->
                                            address
                                                .name()
                                                .address1()
                                                .address2()
                                                .zip()
                                                .company()
                                                .city()
                                                .provinceCode()
                                        }
                                        .lineItems(
                                            { args ->
                                                args
                                                    .first(100)
                                            },
                                            { lineItems ->
                                                lineItems.edges { lineItemEdge ->
                                                    lineItemEdge
                                                        .cursor()
                                                        .node { lineItem ->
                                                            lineItem
                                                                .title()
                                                                .quantity()
                                                                .variant { variant ->
                                                                    variant
                                                                        .priceV2 { money ->
                                                                            money.amount()
                                                                                .currencyCode()
                                                                        }
                                                                        .sku()
                                                                        .image { image ->
                                                                            image.originalSrc()
                                                                        }
                                                                        .weight()
                                                                        .weightUnit()
                                                                        .product { }
                                                                }
                                                        }
                                                }

                                            }
                                        )

                                }
                            }
                        }

                    )
                }
            )
        }
        // Reads data with a safe call because the response may carry no data.
        val res = client.queryGraph(queryGraph).data
        // A null at any step (no data, no customer or no orders) yields an empty list, so callers
        // cannot tell a failed lookup from a customer with no orders.
        return res?.customer?.orders?.edges ?: mutableListOf()
    }

}
