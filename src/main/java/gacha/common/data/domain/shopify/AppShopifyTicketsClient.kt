/*
 * Concrete Shopify client that only passes a GraphClient to BaseShopifyClient.
 */
package gacha.common.data.domain.shopify

import com.shopify.buy3.GraphClient

class AppShopifyTicketsClient(client: GraphClient) : BaseShopifyClient(client)
