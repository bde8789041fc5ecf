/*
 * Repository that passes games, play and claimAll to GameDataSrc with no extra logic.
 */
package gacha.common.data.domain.be.game

import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.data.model.UserDto

class GameRepo(private val src: GameDataSrc) {
    suspend fun games(): List<Game> {
        return src.games()
    }

    suspend fun play(id: String): GameResponse {
        return src.play(id)
    }

    /**
     * Repeats the LOGIN default, so a call without a type sends LOGIN whichever layer supplies the
     * default.
     */
    suspend fun claimAll(type: String = "LOGIN"): UserDto {
        return src.claimAll(type)
    }
}
