/*
 * Wraps a list of Notification items with limit, skip and total counts beside it.
 */
package gacha.common.data.model

data class NotificationsResponse(
    val data: List<Notification>,
    val limit: Int,
    val skip: Int,
    val total: Int
)
