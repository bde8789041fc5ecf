/*
 * Settings screen with no arguments, added to the back stack by default.
 */
package gacha.common.presentation.navigation

class SettingsScreen(override val addToBackStack: Boolean = true): GachaScreen()
