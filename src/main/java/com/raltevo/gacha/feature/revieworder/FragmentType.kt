/*
 * Numbers the order-flow screens; fromInt throws NoSuchElementException for any unmatched value.
 */
package com.raltevo.gacha.feature.revieworder

enum class FragmentType(val value: Int) {
    CHECKOUT_REVIEW_ORDER(0),
    SETTING_ORDER_DETAILS(1),
    CHECKOUT_REVIEW_ORDER_PAYMENT(2);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
