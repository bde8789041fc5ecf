/*
 * Sends a play request through the data manager's game repository and publishes the response on
 * the one-shot event in result. It also logs analytics events for submit, play-again and
 * skip-animation actions. The public playGame turns the game id into a string, the private
 * overload wraps the repository call in request, and its callback writes result.gameResponse.
 */
package com.raltevo.gacha.feature.playgame

import gacha.common.data.DataManager
import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.presentation.ui.vm.BaseViewModel

class PlayGameViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    val result = Result()

    fun playGame(game: Game) {
        playGame(game.id.toString()) {
            result.gameResponse.value = it
        }
    }

    private fun playGame(gameID: String, onLoad: (GameResponse) -> Unit) {
        // onLoad is reached only if play returns without throwing.
        request {
            val response = dm.gameRepo.play(gameID)
            onLoad(response)
        }
    }

    /**
     * Every value is stored as a string, so enoughDiamonds=true and rewardedDiamonds=5 become
     * "true" and "5". playAgain chooses only the event name, and the params stay identical.
     */
    fun logGameSubmitEvents(id: String, name: String, enoughDiamonds: Boolean, rewardedDiamonds: Int, playAgain: Boolean = false) {
        val params = HashMap<String, String>().apply {
            this["id"] = id
            this["name"] = name
            this["enough_diamonds"] = enoughDiamonds.toString()
            this["rewarded_diamonds"] = rewardedDiamonds.toString()
        }

        if (playAgain) {
            logEvent("PLAY_GAME_PLAY_AGAIN", params)
        } else {
            logEvent("PLAY_GAME_SUBMIT", params)
        }
    }

    fun logGameSkipEvents(id: String, name: String) {
        val params = HashMap<String, String>().apply {
            this["id"] = id
            this["name"] = name
        }

        logEvent("PLAY_GAME_SKIP_ANIMATION", params)
    }
}
