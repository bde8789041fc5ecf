/*
 * Shipping address screen; fromSettings must always be passed, while the payment info and Google
 * Pay token default to null.
 */
package gacha.common.presentation.navigation

class ShippingAddressScreen(override val addToBackStack: Boolean = true,
                            val fromSettings: Boolean,
                            val paymentInfo: String? = null,
                            val googlePayToken: String? = null): GachaScreen()
