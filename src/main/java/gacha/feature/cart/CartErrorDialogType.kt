/*
 * Names the integer codes CartErrorDialog compares its type argument against.
 */
package gacha.feature.cart

enum class CartErrorDialogType(val value: Int) {
    NO_ENOUGH_POINTS(1),
    ITEM_OUT_OF_STOCK(2)
}
