package gacha.feature.productdetail

/**
 * Package name of the Facebook Android app.
 */
private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
/**
 * MIME type for plain text content.
 */
private const val INTENT_TYPE_TEXT = "text/plain"
