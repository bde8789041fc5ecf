/*
 * Screen destination whose checkoutDeepLinking flag defaults to false; back stack defaults to
 * true.
 */
package gacha.common.presentation.navigation

class CartScreen(
    override val addToBackStack: Boolean = true,
    val checkoutDeepLinking: Boolean = false
) : GachaScreen()
