/*
 * A single callback taking a mailing address, payment info and vault token, each of which may be
 * null.
 */
package gacha.common.presentation.navigation

import com.shopify.buy3.Storefront

interface NavigateToAddAddressListener {
    fun navigateToBillingAddress(selectedAddress: Storefront.MailingAddress?, paymentInfo: String?, vaultToken: String?)
}
