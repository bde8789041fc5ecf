/*
 * Declares the Koin module that builds AddShippingViewModel with a DataManager resolved by get().
 */
@file:JvmName("AddShippingViewModelKt")

package com.raltevo.gacha.feature.address

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val addShippingModule = module {
    viewModel { AddShippingViewModel(get()) }
}
