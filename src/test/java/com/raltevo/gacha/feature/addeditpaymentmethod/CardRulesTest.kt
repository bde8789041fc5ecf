/*
 * Tests the card form view model's rules and the error flags that its validate calls set.
 */
package com.raltevo.gacha.feature.addeditpaymentmethod

import gacha.common.data.model.CreditCardType
import gacha.feature.cart.CartTestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The card form's rules: the type from the number, and what each field accepts.
 */
@RunWith(RobolectricTestRunner::class)
class CardRulesTest {

    @Test
    fun cardTypeLengthExpiryAndCodeRules() {
        CartTestApp.start()
        val vm = AddEditPaymentMethodViewModel(CartTestApp.dm)
        // A number that matches no type, such as 9999, gives EMPTY.
        assertEquals(
            listOf(CreditCardType.VISA, CreditCardType.MASTER_CARD, CreditCardType.AMEX, CreditCardType.EMPTY),
            listOf("4111111111111111", "5555555555554444", "378282246310005", "9999").map { vm.getCardNumberType(it) }
        )
        // Spaces are allowed. Eight digits fail, and a fifteen-digit Amex number grouped 4-6-5
        // passes.
        assertEquals(listOf(true, false, true), listOf("4111 1111 1111 1111", "4111 1111", "3782 822463 10005").map { vm.isValidCardNumber(it) })
        // The month needs two digits, and an empty date fails.
        assertEquals(listOf(true, false, false), listOf("12/30", "1/30", "").map { vm.isValidExpDate(it) })
        assertEquals(listOf(true, true, false, false), listOf("123", "1234", "12", "12345").map { vm.isValidCVV(it) })

        vm.validateCardNumber("4111")
        vm.validateCardHolderName("Dana")
        assertEquals(true, vm.result.cardNumberError.value)
        assertEquals(false, vm.result.cardHolderNameError.value)
        // Validating these two fields alone leaves the overall error flag false.
        assertEquals(false, vm.result.isError.value)
    }
}
