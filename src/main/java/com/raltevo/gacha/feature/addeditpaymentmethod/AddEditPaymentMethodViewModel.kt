/*
 * Validates a card-entry form one field at a time and vaults the card through the Shopify
 * CardClient. Each validateX method writes one error flag into result and then recomputes
 * result.isError from all five flags, so the screen observes LiveData instead of return values.
 * vaultCreditCard shows loading while the request runs and then posts either the token or an empty
 * string to result.onVaultComplete.
 */
package com.raltevo.gacha.feature.addeditpaymentmethod

import com.shopify.buy3.CardClient
import com.shopify.buy3.CardVaultResult
import com.shopify.buy3.CreditCard
import gacha.common.core.util.ThreadHelper
import gacha.common.data.DataManager
import gacha.common.data.model.CreditCardType
import gacha.common.presentation.ui.vm.BaseViewModel

class AddEditPaymentMethodViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val result = Result()

    /**
     * Tests the patterns in the listed order and returns the first one whose regex matches the
     * whole string, or EMPTY when none match; the regexes are compiled again on every call.
     */
    fun getCardNumberType(cardNumber: String): CreditCardType {
        val regexVisa = Regex(CreditCardType.VISA.regex)
        val regexMastercard = Regex(CreditCardType.MASTER_CARD.regex)
        val regexAmericanExpress = Regex(CreditCardType.AMEX.regex)
        val regexDiners = Regex(CreditCardType.DINERS.regex)
        val regexDiscover = Regex(CreditCardType.DISCOVER.regex)
        val regexJCB = Regex(CreditCardType.JCB.regex)
        val regexHIPER = Regex(CreditCardType.HIPER.regex)
        val regexMAESTRO = Regex(CreditCardType.MAESTRO.regex)
        val regexUNIONPAY = Regex(CreditCardType.UNIONPAY.regex)
        val regexHIPERCARD = Regex(CreditCardType.HIPERCARD.regex)
        val regexLASER = Regex(CreditCardType.LASER.regex)

        return when {
            regexVisa.matches(cardNumber) -> CreditCardType.VISA
            regexMastercard.matches(cardNumber) -> CreditCardType.MASTER_CARD
            regexAmericanExpress.matches(cardNumber) -> CreditCardType.AMEX
            regexDiners.matches(cardNumber) -> CreditCardType.DINERS
            regexDiscover.matches(cardNumber) -> CreditCardType.DISCOVER
            regexJCB.matches(cardNumber) -> CreditCardType.JCB
            regexHIPER.matches(cardNumber) -> CreditCardType.HIPER
            regexMAESTRO.matches(cardNumber) -> CreditCardType.MAESTRO
            regexUNIONPAY.matches(cardNumber) -> CreditCardType.UNIONPAY
            regexHIPERCARD.matches(cardNumber) -> CreditCardType.HIPERCARD
            regexLASER.matches(cardNumber) -> CreditCardType.LASER
            else -> CreditCardType.EMPTY
        }
    }

    private fun validateCardLength(cardNumber: String): Boolean {
        // Whitespace is removed first, so a 19-character entry with four spaced groups of four
        // digits is typed and measured as 16 digits.
        val cardNo = cardNumber.replace("\\s+".toRegex(), "")
        val cardInfo = getCardNumberType(cardNo)
        return (cardNo.length >= cardInfo.minCardLength && cardNo.length <= cardInfo.maxCardLength)
    }

    fun validateCardNumber(cardNumber: String) {
        result.cardNumberError.value = !isValidCardNumber(cardNumber)
        noErrorExist()
    }

    fun isValidCardNumber(cardNumber: String): Boolean {
        return (cardNumber.isNotEmpty() && validateCardLength(cardNumber))
    }

    fun validateCardHolderName(cardHolderName: String) {
        result.cardHolderNameError.value = !isValidCardHolderName(cardHolderName)
        noErrorExist()
    }

    fun isValidCardHolderName(cardHolderName: String): Boolean {
        return cardHolderName.isNotEmpty()
    }

    fun validateExpDate(expDate: String) {
        // The error is set only when the value is shorter than five characters, while
        // isValidExpDate needs exactly five, so a six-character value clears this flag but fails
        // isValidExpDate.
        result.expDateError.value = (expDate.isEmpty() || expDate.length < 5)
        noErrorExist()
    }

    fun isValidExpDate(expDate: String): Boolean {
        return (expDate.isNotEmpty() && expDate.length == 5)
    }

    fun validateCVV(cvv: String) {
        result.cvvError.value = !isValidCVV(cvv)
        noErrorExist()
    }

    fun isValidCVV(cvv: String): Boolean {
        // Only the length is checked, so any 3 or 4 characters pass.
        return (cvv.length == 3 || cvv.length == 4)
    }

    fun validateZipCode(zipCode: String) {
        result.zipCodeError.value = !isValidZipCode(zipCode)
        noErrorExist()
    }

    fun isValidZipCode(zipCode: String): Boolean {
        return zipCode.isNotEmpty()
    }

    fun vaultCreditCard(
        cardNumber: String,
        cardHolderName: String,
        expireDate: String,
        cvv: String
    ) {
        val client = CardClient()
        // The expiry must contain a slash: the parts before and after it become the next two
        // arguments, and without a slash the [1] index throws. The holder name fills both name
        // arguments.
        val creditCard = CreditCard(
            cardNumber,
            cardHolderName,
            cardHolderName,
            expireDate.split("/")[0],
            expireDate.split("/")[1],
            cvv
        )
        toggleLoading.value = true
        client.vault(creditCard, "https://elb.deposit.shopifycs.com/sessions")
            .enqueue(null) { result ->
                ThreadHelper.runOnUiThread {
                    toggleLoading.value = false
                    if (result is CardVaultResult.Success) {
                        this.result.onVaultComplete.value = result.token
                        logEvent("SHOP_CARD_ADDED")
                    } else if (result is CardVaultResult.Failure) {
                        // Observers tell failure from success only by the empty token.
                        this.result.onVaultComplete.value = ""
                    }
                }
            }
    }

    /**
     * isError becomes true only when all five flags are exactly false; a field that was never
     * validated stays null, so four valid fields and an unchecked zip code leave isError false.
     */
    private fun noErrorExist() {
        result.isError.value = result.cardNumberError.value == false &&
                result.cardHolderNameError.value == false &&
                result.expDateError.value == false &&
                result.cvvError.value == false &&
                result.zipCodeError.value == false
    }

}
