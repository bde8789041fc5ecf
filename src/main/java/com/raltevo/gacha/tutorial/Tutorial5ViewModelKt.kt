/*
 * Registers a Koin module that builds Tutorial5ViewModel, resolving its DataManager through get().
 */
package com.raltevo.gacha.tutorial

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val tutorial5Module = module {
    viewModel {
        Tutorial5ViewModel(get())
    }
}
