/*
 * Screen destination with a required Int type, plus an optional selected address and optional
 * payment info, Google Pay and vault token strings.
 */
package gacha.common.presentation.navigation

import com.shopify.buy3.Storefront

class AddShippingScreen(
    override val addToBackStack: Boolean = true,
    val type: Int,
    val selectedAddress: Storefront.MailingAddress? = null,
    val paymentInfo: String? = null,
    val googlePayToken: String? = null,
    val vaultToken: String? = null
) : GachaScreen()
