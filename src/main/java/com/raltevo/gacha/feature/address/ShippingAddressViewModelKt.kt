/*
 * Registers ShippingAddressViewModel with Koin, giving it the DataManager that Koin resolves.
 */
@file:JvmName("ShippingAddressViewModelKt")

package com.raltevo.gacha.feature.address

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val shippingAddressModule = module {
    viewModel {
        ShippingAddressViewModel(dataManager = get())
    }
}
