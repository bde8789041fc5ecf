/*
 * Registers a Koin module that builds MainViewModel with an injected DataManager.
 */
@file:JvmName("MainViewModelKt")

package com.raltevo.gacha

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainModule = module {

    viewModel {
        MainViewModel(get())
    }

}
