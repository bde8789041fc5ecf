/*
 * Koin module that builds Tutorial2ViewModel with a DataManager from the container.
 */
@file:JvmName("Tutorial2ViewModelKt")

package com.raltevo.gacha.tutorial

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val tutorial2Module = module {
	viewModel { Tutorial2ViewModel(get()) }
}
