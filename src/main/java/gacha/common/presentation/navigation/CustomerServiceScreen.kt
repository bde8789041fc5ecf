/*
 * Screen destination with no arguments; addToBackStack defaults to true.
 */
package gacha.common.presentation.navigation

class CustomerServiceScreen(
    override val addToBackStack: Boolean = true
) : GachaScreen()
