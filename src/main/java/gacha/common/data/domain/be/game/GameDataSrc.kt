/*
 * Data source that forwards each game call to GameApi unchanged and holds no state.
 */
package gacha.common.data.domain.be.game

import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.data.model.UserDto

class GameDataSrc(private val api: GameApi) {
    suspend fun games(): List<Game> {
        return api.games()
    }

    suspend fun play(id: String): GameResponse {
        return api.play(id)
    }

    /**
     * The type defaults to LOGIN, so claimAll() with no argument sends type=LOGIN in the query
     * string.
     */
    suspend fun claimAll(type: String = "LOGIN"): UserDto {
        return api.claimAll(type)
    }
}
