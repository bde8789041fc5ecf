/*
 * Forwards to NotificationsDataSrc; fetching sends no limit or skip, so Retrofit leaves both query
 * parameters out.
 */
package gacha.common.data.domain.be.notifications

class NotificationsRepo(private val dataSrc: NotificationsDataSrc) {

    suspend fun notificationsApi() = dataSrc.notificationsApi()

    suspend fun readAllNotificationsApi() = dataSrc.readAllNotificationsApi()
}
