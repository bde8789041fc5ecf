/*
 * Order review screen whose addresses, payment info, tokens and order all default to null.
 */
package gacha.common.presentation.navigation

import com.shopify.buy3.Storefront

/**
 * fragmentType has no default and comes last, so any caller that skips the other arguments must
 * pass it by name.
 */
class ReviewOrderScreen(override val addToBackStack: Boolean = true,
                        val shippingAddress: Storefront.MailingAddress? = null,
                        val billingAddress: Storefront.MailingAddressInput? = null,
                        val paymentInfo: String? = null,
                        val googlePayToken: String? = null,
                        val vaultId: String? = null,
                        val order: Storefront.OrderEdge? = null,
                        val fragmentType: Int): GachaScreen()
