/*
 * Pairs a default address id with the Storefront mailing-address edges, which may be null.
 */
package gacha.common.data.model

import com.shopify.buy3.Storefront

data class GetAddressModel(
        val defaultAddressId: String,
        val addresses: List<Storefront.MailingAddressEdge>?
)
