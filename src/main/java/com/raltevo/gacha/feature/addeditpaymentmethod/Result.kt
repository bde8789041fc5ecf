/*
 * Holds the form's observable state: one error flag per field, the combined isError flag, and a
 * one-time event that carries the vault token, or an empty string on failure.
 */
package com.raltevo.gacha.feature.addeditpaymentmethod

import androidx.lifecycle.MutableLiveData
import gacha.common.core.behaviours.SingleLiveEvent

class Result {
    val cardNumberError = MutableLiveData<Boolean>()
    val cardHolderNameError = MutableLiveData<Boolean>()
    val expDateError = MutableLiveData<Boolean>()
    val cvvError = MutableLiveData<Boolean>()
    val zipCodeError = MutableLiveData<Boolean>()
    val isError = MutableLiveData<Boolean>()
    val onVaultComplete = SingleLiveEvent<String>()
}
