/*
 * Screen for picking a game that can carry a game id, which is null by default.
 */
package gacha.common.presentation.navigation

class PickGameScreen(override val addToBackStack: Boolean = true,
                     val deepLinkingGameId: String? = null): GachaScreen()
