/*
 * Koin module that declares both play-game view models, each built with the DataManager resolved
 * by get().
 */
package com.raltevo.gacha.feature.playgame

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val playGameModule =
    module {
        viewModel {
            PlayGameViewModel(get())
        }

        viewModel {
            GameUnlockedViewModel(get())
        }
    }
