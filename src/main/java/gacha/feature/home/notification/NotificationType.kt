/*
 * Notification categories, each carrying a string value identical to its constant name.
 */
package gacha.feature.home.notification

enum class NotificationType(val value: String) {
    SHIPPING("SHIPPING"),
    GLOBAL_PLAY("GLOBAL_PLAY"),
    GLOBAL_GAME("GLOBAL_GAME"),
    GLOBAL_SETTINGS("GLOBAL_SETTINGS")
}
