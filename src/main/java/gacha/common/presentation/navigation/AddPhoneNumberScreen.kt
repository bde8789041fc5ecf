/*
 * Screen destination with no arguments; added to the back stack by default.
 */
package gacha.common.presentation.navigation

class AddPhoneNumberScreen(
    override val addToBackStack: Boolean = true
) : GachaScreen()
