/*
 * Profile screen with no arguments, added to the back stack by default.
 */
package gacha.common.presentation.navigation

class ProfileScreen(override val addToBackStack: Boolean = true): GachaScreen()
