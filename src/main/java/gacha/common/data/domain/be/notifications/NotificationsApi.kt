/*
 * Retrofit endpoints for fetching notification pages and marking all notifications read.
 */
package gacha.common.data.domain.be.notifications

import gacha.common.data.model.NotificationsResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Query

interface NotificationsApi {

    @GET("notifications")
    suspend fun notificationsApi(
        @Query("limit") limit: Int?,
        @Query("skip") skip: Int?
    ): NotificationsResponse

    /**
     * A leading slash makes Retrofit resolve this path from the host root, ignoring the base URL
     * path.
     */
    @PATCH("/v1/notifications/read-all")
    suspend fun readAllNotificationsApi(): Response<Unit>
}
