/*
 * Registers a Koin view-model factory that builds OrderDetailViewModel from one injected
 * dependency.
 */
package com.raltevo.gacha.settings.orders

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val orderDetailModule = module {
    viewModel<OrderDetailViewModel> {
        OrderDetailViewModel(get())
    }
}
