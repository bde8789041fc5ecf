package com.meldavik.android.common.util

import java.text.DecimalFormat

/**
 * SHAmountUtil.kt
 * Handles functions related to working with currency data
 */


fun toCents(amount: String?): Long {
    var cents: Long = 0

    if (amount != null && amount.isNotEmpty()) {
        cents = removeNonNumeric(amount).toLong()
        if (amount[0] == '-') {
            cents *= -1
        }
    }
    return cents
}

fun fromCents(amount: Long?): String {
    var stringAmount = "$0.00"

    if (amount != null && amount != 0L) {
        if (amount < 0) {
            val absoluteValue = amount * -1
            stringAmount = "-" + fromCents(absoluteValue)
        } else {
            val dollars = amount / 100

            val df = DecimalFormat("###,###")
            val decimalGroupedAmount = df.format(dollars)
            val cents = amount % 100

            /*
                Keeps the proper cents format when the number is lower than 0.10.
                Example: $500.07 -> so we need to show the 0(zero) in front of the 7
             */
            val centsStringFormatted = if (cents < 10) {
                "0" + cents.toString()
            } else {
                cents.toString()
            }
            stringAmount = "$$decimalGroupedAmount.$centsStringFormatted"
        }
    }
    return stringAmount
}

/**
 * Keeps only the digits of [amount]: "-$1,250.07" gives "125007".
 */
fun removeNonNumeric(amount: String): String = amount.filter { it.isDigit() }
