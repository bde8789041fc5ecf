/*
 * Gives each view model owner a ReviewOrderViewModel built from one injected dependency.
 */
@file:JvmName("ReviewOrderViewModelKt")

package com.raltevo.gacha.feature.revieworder

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val reviewOrderModule = module {
    viewModel { ReviewOrderViewModel(get()) }
}
