/*
 * Forwards notification calls to NotificationsApi; read-all discards the returned Response, so its
 * HTTP status never reaches callers.
 */
package gacha.common.data.domain.be.notifications

class NotificationsDataSrc(private val api: NotificationsApi) {

    suspend fun notificationsApi(
        limit: Int? = null,
        skip: Int? = null
    ) = api.notificationsApi(limit, skip)

    suspend fun readAllNotificationsApi() {
        api.readAllNotificationsApi()
    }
}
