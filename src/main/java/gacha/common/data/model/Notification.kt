/*
 * One notification record; deletedAt and imageUrl are typed Any, so readers must check their
 * runtime type.
 */
package gacha.common.data.model

data class Notification(
    val createdAt: String,
    val customerId: String,
    val deletedAt: Any,
    val id: String,
    val imageUrl: Any,
    val isRead: Boolean,
    val linkUrl: String?,
    val message: String?,
    val title: String,
    val type: String?
)
