/*
 * Koin module that supplies HomeEmptyViewModel, with both constructor arguments resolved by Koin.
 */
@file:JvmName("HomeTvEmptyViewModelKt")

package gacha.feature.home

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeEmptyViewModel = module {
    viewModel { HomeEmptyViewModel(get(), get()) }
}
