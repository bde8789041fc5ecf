/*
 * Screen for a game's details and its click listeners; by default it is not added to the back
 * stack.
 */
package gacha.common.presentation.navigation

import gacha.common.data.model.Game

class GameDetailsScreen(override val addToBackStack: Boolean = false,
                        val game: Game,
                        val clickListeners: Any
): GachaScreen()
