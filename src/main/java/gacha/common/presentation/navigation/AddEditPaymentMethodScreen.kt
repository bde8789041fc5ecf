/*
 * Screen destination that needs a Storefront.MailingAddress; back stack defaults to true.
 */
package gacha.common.presentation.navigation

import com.shopify.buy3.Storefront

class AddEditPaymentMethodScreen(
    override val addToBackStack: Boolean = true,
    val address: Storefront.MailingAddress
) : GachaScreen()
