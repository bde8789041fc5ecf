/*
 * Koin module that builds PaymentMethodsListViewModel with a DataManager resolved through get().
 */
@file:JvmName("PaymentMethodsListViewModelKt")

package com.raltevo.gacha.feature.paymentmethodlist

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val paymentMethodsListModule = module {
    viewModel { PaymentMethodsListViewModel(get()) }
}
