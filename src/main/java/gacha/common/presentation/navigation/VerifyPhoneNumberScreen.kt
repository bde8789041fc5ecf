/*
 * Screen descriptor carrying a phone number; addToBackStack defaults to true.
 */
package gacha.common.presentation.navigation

class VerifyPhoneNumberScreen(
    override val addToBackStack: Boolean = true,
    val phoneNumber: String
) : GachaScreen()
