/*
 * Declares navigation calls for home, shop, game, settings and tutorial.
 */
package gacha.common.presentation.ui.tablayout

interface TabNavigation {
    fun navigateToTutorialIfNeeded()
    fun navigateToHome()
    fun navigateToShop()
    fun navigateToGame()
    fun navigateToSettings()
}
