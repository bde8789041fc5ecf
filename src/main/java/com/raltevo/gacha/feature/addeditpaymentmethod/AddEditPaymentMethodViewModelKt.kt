/*
 * Registers AddEditPaymentMethodViewModel as a Koin view model and injects the DataManager
 * resolved by get().
 */
@file:JvmName("AddEditPaymentMethodViewModelKt")

package com.raltevo.gacha.feature.addeditpaymentmethod

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val addEditPaymentMethodModule = module {
    viewModel { AddEditPaymentMethodViewModel(get()) }
}
