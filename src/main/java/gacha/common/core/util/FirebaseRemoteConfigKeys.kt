/*
 * Key names used to look up feature flags and a SKU value in Firebase Remote Config.
 */
package gacha.common.core.util

object FirebaseRemoteConfigKeys {
    const val NOTIFICATION: String = "feature_notifications"
    const val VIDEO_ADS: String = "feature_video_ads"
    const val PURCHASE_SHORTCUT_SKU: String = "purchase_shortcut_sku"
    const val CONSECUTIVE_LOGIN: String = "feature_consecutive_login"
}
