/*
 * Koin module that builds MyOrdersViewModel, resolving its DataManager through get().
 */
@file:JvmName("MyOrdersViewModelKt")

package com.raltevo.gacha.settings.orders

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val myOrdersModule = module {
    viewModel { MyOrdersViewModel(get()) }
}
