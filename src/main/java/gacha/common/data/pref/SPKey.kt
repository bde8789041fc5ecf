/*
 * Names the stored preference entries; AbsSharedPref uses each constant's name string as the key,
 * so renaming a constant loses access to values saved under the old name.
 */
package gacha.common.data.pref

enum class SPKey {
    SHOPIFY_TOKEN,
    USER,
    METADATA,
    FAVORITE_STATE,
    CART_STATE,
    AVATAR_PATH,
    CART_COUNT,
    MUSIC_VOLUME,
    IS_NOTIFICATION_ENABLED,
    HIDE_OUT_OF_STOCK,
    CHECKOUT_PAGE_INDEX,
    CHECKOUT_ID,
    APPLICATION_ID,
    LAST_VIDEO_INDEX,
    LAST_VIDEO_AD_DATA_KEY,
    REFERRER_CUSTOMER_ID,
    APPSFLYER_ID,
    APPSFLYER_SCREEN_NAME,
    APPSFLYER_SCREEN_PARAMETER,
    KEY_SORT_OPTION,
    RECENT_USER_SEARCH,
    SEARCH_ICON_ANIMATION,
    show_offline_dialog,
    LAST_USER_ARTICLES_ID,
    VERIFY_PHONE
}
