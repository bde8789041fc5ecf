/*
 * Screen holding a play-again callback for the fragment it resolves to.
 */
package gacha.common.presentation.navigation

class GameUnlockedScreen(override val addToBackStack: Boolean = true,
                         val onPlayAgain: () -> Unit): GachaScreen()
