/*
 * Orders screen that can carry an order id, which is null by default.
 */
package gacha.common.presentation.navigation

class MyOrdersScreen(override val addToBackStack: Boolean = true,
                     val deepLinkingOrderId: String? = null): GachaScreen()
