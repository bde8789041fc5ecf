/*
 * Screen destination with no arguments; addToBackStack defaults to true.
 */
package gacha.common.presentation.navigation

class AccountScreen(
    override val addToBackStack: Boolean = true
) : GachaScreen()
