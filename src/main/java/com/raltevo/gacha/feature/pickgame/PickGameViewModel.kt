/*
 * Loads the game list, plays a chosen game and finds the ticket collection for a SKU. Each outcome
 * is published through the LiveData holders in result and productsFoundResponse. Each remote call
 * runs inside the inherited request block. The locked and unlocked lists are derived from
 * result.all, so loadGames must deliver before they produce anything.
 */
package com.raltevo.gacha.feature.pickgame

import androidx.lifecycle.MutableLiveData
import gacha.common.data.DataManager
import gacha.common.data.model.CollectionInfo
import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.data.model.getGamesWithSpecificState
import gacha.common.presentation.ui.vm.BaseViewModel

class PickGameViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    var selectedGame: Game? = null
    val result = Result()
    var productsFoundResponse = MutableLiveData<CollectionInfo>()

    /**
     * False when no user is stored, or when that user's unclaimed play bonus list is null or
     * empty.
     */
    internal val unclaimedBonusExists: Boolean
        get() = !dm.pref.user?.unclaimedPlayBonuses.isNullOrEmpty()


    private fun loadGames(onLoad: (games: List<Game>) -> Unit) {
        request {
            onLoad(dm.gameRepo.games())
        }
    }

    private fun playGame(gameID: String, onLoad: (gameResponse: GameResponse) -> Unit) {
        request {
            onLoad(dm.gameRepo.play(gameID))
        }
    }

    fun loadGames() {
        loadGames { result.all.value = it.toMutableList() }
    }

    fun playGame(game: Game) {
        playGame(game.id.toString()) { result.gameResponse.value = it }
    }

    fun getLockedGames() {
        // Does nothing until loadGames has filled result.all, and a null filter result leaves
        // locked unchanged.
        result.all.value?.let { games ->
            games.getGamesWithSpecificState(false)?.let { result.locked.value = it }
        }
    }

    fun getUnlockedGames() {
        result.all.value?.let { games ->
            games.getGamesWithSpecificState(true)?.let { result.unlocked.value = it }
        }
    }

    fun getAllGames() {
        // Writing the same list back re-dispatches it to active observers of result.all.
        result.all.value?.let { result.all.value = it }
    }

    fun logGameSelectGameEvents(id: String, name: String, mode: String) {
        HashMap<String, String>().let {
            it.put("id", id)
            it.put("name", name)
            // The mode argument is sent under the enough_diamonds key.
            it.put("enough_diamonds", mode)
            logEvent("PLAY_SELECT_GAME", it)
        }
    }

    fun getGameProducts(ticketSku: String) {
        request {
            // Posts the first collection whose SKUs contain ticketSku, or null when none does.
            productsFoundResponse.value = dm.productsRepo.ticketsCollections().firstOrNull {
                it.productsSKUs.contains(ticketSku)
            }
        }
    }
}
