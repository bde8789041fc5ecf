/*
 * Register screen with no arguments, added to the back stack by default.
 */
package gacha.common.presentation.navigation

class RegisterScreen(override val addToBackStack: Boolean = true): GachaScreen()
