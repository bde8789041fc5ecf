/*
 * A single no-argument callback for moving to the diamond shop.
 */
package gacha.common.presentation.navigation

interface NavigateToDiamondShopListener {
    fun navigateToDiamondShop()
}
