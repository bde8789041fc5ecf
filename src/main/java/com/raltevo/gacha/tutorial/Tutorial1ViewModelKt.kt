/*
 * Koin module that builds Tutorial1ViewModel, taking its DataManager from the container.
 */
@file:JvmName("Tutorial1ViewModelKt")

package com.raltevo.gacha.tutorial

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val tutorial1Module = module {
	viewModel { Tutorial1ViewModel(get()) }
}
