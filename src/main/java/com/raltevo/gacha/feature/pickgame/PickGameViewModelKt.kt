/*
 * Registers PickGameViewModel with Koin, which injects its DataManager from the container.
 */
@file:JvmName("PickGameViewModelKt")

package com.raltevo.gacha.feature.pickgame

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val pickGameModule = module {
    viewModel { PickGameViewModel(get()) }
}
