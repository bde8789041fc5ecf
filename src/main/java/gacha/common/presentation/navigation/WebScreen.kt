/*
 * Screen descriptor carrying a URL; addToBackStack defaults to true.
 */
package gacha.common.presentation.navigation

class WebScreen(
    override val addToBackStack: Boolean = true,
    val url: String
) : GachaScreen()
