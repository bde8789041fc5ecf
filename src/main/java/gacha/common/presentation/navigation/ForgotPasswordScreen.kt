/*
 * Screen destination with no arguments; addToBackStack defaults to true.
 */
package gacha.common.presentation.navigation

class ForgotPasswordScreen(
    override val addToBackStack: Boolean = true
) : GachaScreen()
