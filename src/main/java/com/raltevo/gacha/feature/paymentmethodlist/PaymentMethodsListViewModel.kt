/*
 * Keeps game lists and play responses in a shared Result. The public methods fill all with a
 * sample list, derive locked and unlocked subsets from it and push play responses to gameResponse.
 */
package com.raltevo.gacha.feature.paymentmethodlist

import gacha.common.data.DataManager
import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.data.model.Odd
import gacha.common.data.model.getGamesWithSpecificState
import gacha.common.presentation.ui.vm.BaseViewModel

class PaymentMethodsListViewModel(dataManager: DataManager) :
    BaseViewModel(dataManager) {
    val result = Result()
    /**
     * Empty list when all has not been set yet.
     */
    private val games get() = result.all.value ?: emptyList()

    private fun loadGames(onLoad: (List<Game>) -> Unit) {
        request {
            result.all.value = dm.gameRepo.games()
            onLoad.invoke(games)
        }
    }

    private fun playGame(gameID: String, onLoad: (GameResponse) -> Unit) {
        request {
            val response = dm.gameRepo.play(gameID)
            result.gameResponse.value = response
            onLoad.invoke(response)
        }
    }

    // Fills the list with sample games instead of loading them from the repository.
    fun loadGames() {
        val items = mutableListOf<Game>()
        val odds = mutableListOf<Odd>()
        repeat(2) {
            // Builds two odds, Odd(0, 0, 5.0, 1.0) and Odd(1, 1, 10.0, 2.0), and every game shares
            // this same list.
            odds.add(Odd(it, it, 5.0 * (it + 1), it + 1.0))
        }
        // Ids 0 to 10 alternate two shapes, six even-numbered games and five odd-numbered ones,
        // with the index in each title and desc.
        repeat(11) { i ->
            items.add(
                if (i % 2 == 0) Game(i, 10, "title$i", "desc$i", false, 2, listOf("10"), odds, true)
                else Game(i, 10, "title$i", "desc$i", true, 3, listOf("10"), odds, false)
            )
        }
        result.all.value = items.toMutableList()
    }

    fun playGame(game: Game) {
        playGame(game.id.toString()) {
            result.gameResponse.value = it
        }
    }

    fun getLockedGames() {
        // Leaves locked null when all has not been set.
        result.locked.value = result.all.value?.getGamesWithSpecificState(false)
    }

    fun getUnlockedGames() {
        result.unlocked.value = result.all.value?.getGamesWithSpecificState(true)
    }

    fun getAllGames() {
        // Reassigns the same list so LiveData delivers the current value to its observers again.
        result.all.value = result.all.value
    }
}
