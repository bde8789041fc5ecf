/*
 * Registers a Koin module that builds Tutorial3ViewModel, resolving its constructor argument with
 * get().
 */
package com.raltevo.gacha.tutorial

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val tutorial3Module = module {
    viewModel {
        Tutorial3ViewModel(get())
    }
}
