/*
 * Forwards each address call unchanged to ShopifyAddressDataSrc, so any results and exceptions
 * come straight from that source.
 */
package gacha.common.data.domain.shopify.address

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

class ShopifyAddressRepo(private val src: ShopifyAddressDataSrc) {

    /**
     * Each call takes the customer access token, which the data source uses to scope its work to
     * one customer.
     */
    suspend fun getAddresses(accessToken: String) =
        src.getAddresses(accessToken)

    suspend fun addAddress(token: String, addressInput: Storefront.MailingAddressInput) =
        src.addAddress(token, addressInput)

    suspend fun deleteAddress(token: String, id: ID) =
        src.deleteAddress(token, id)

    suspend fun updateAddress(token: String, id: ID, addressInput: Storefront.MailingAddressInput) =
        src.updateAddress(token, id, addressInput)

    suspend fun updateDefaultAddress(token: String, id: ID) =
        src.updateDefaultAddress(token, id)

}
