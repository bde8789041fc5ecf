/*
 * Home screen with no arguments; its tag() yields "HomeScreen", the simple class name.
 */
package gacha.common.presentation.navigation

class HomeScreen(override val addToBackStack: Boolean = true): GachaScreen()
