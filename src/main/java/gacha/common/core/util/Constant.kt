/*
 * Gathers app-wide limits, page sizes, layout offsets and a request code in one object.
 */
package gacha.common.core.util

object Constant {

    const val SHOPIFY_PRODUCT_IMAGE_COUNT = 10
    const val SEARCH_PAGE_SIZE = 200
    const val INITIAL_PAGE_SIZE = 20
    const val PAGE_SIZE = 20
    const val ZIP_CODE_MAX_LENGTH = 5

    /**
     * The diamond offsets come in mirrored pairs: left and right are -45 and 45, and bottom and
     * top are -270 and 270.
     */
    const val DIAMOND_SPACE_LEFT = -45
    const val DIAMOND_SPACE_RIGHT = 45
    const val DIAMOND_SPACE_TOP = 270
    const val DIAMOND_SPACE_BOTTOM = -270

    const val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    // Store search -> featured
    const val maxFeaturedSearchProducts = 35

    // Cart size limit
    const val CART_SIZE_LIMIT = 98
}
