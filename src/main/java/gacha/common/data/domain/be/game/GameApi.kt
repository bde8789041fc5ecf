/*
 * Retrofit service for games: it lists games/me, plays one game with its id in the URL path, and
 * claims bonuses through a customers endpoint that returns a UserDto.
 */
package gacha.common.data.domain.be.game

import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.data.model.UserDto
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GameApi {
    @GET("games/me")
    suspend fun games(): List<Game>

    @POST("games/{id}/play")
    suspend fun play(@Path("id") id: String): GameResponse

    /**
     * Uses PUT with the bonus type as the type query parameter, for example
     * customers/bonus/claim-all?type=LOGIN.
     */
    @PUT("customers/bonus/claim-all")
    suspend fun claimAll(@Query("type") type: String): UserDto
}
