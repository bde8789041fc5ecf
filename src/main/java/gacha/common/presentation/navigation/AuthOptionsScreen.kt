/*
 * Screen destination whose fromSignout flag defaults to false; back stack defaults to true.
 */
package gacha.common.presentation.navigation

class AuthOptionsScreen(
    override val addToBackStack: Boolean = true,
    val fromSignout: Boolean = false
) : GachaScreen()
