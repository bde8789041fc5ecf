/*
 * Screen destination with no arguments; pushed onto the back stack by default.
 */
package gacha.common.presentation.navigation

class FavoritesScreen(
    override val addToBackStack: Boolean = true
) : GachaScreen()
