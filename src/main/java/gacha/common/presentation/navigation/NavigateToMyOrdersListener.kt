/*
 * A single no-argument callback for moving to the orders screen.
 */
package gacha.common.presentation.navigation

interface NavigateToMyOrdersListener {
    fun navigateToMyOrders()
}
