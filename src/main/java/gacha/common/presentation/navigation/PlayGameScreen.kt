/*
 * Screen carrying a game and its GameResponse; it is not added to the back stack by default, and
 * openedFromUnlocked defaults to false.
 */
package gacha.common.presentation.navigation

import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse

class PlayGameScreen(override val addToBackStack: Boolean = false,
                     val game: Game,
                     val gameResponse: GameResponse,
                     val openedFromUnlocked: Boolean = false): GachaScreen()
