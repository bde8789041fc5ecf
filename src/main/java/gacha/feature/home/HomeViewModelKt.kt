/*
 * Koin module that builds HomeViewModel with the container's DataManager.
 */
@file:JvmName("HomeViewModelKt")

package gacha.feature.home

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeModule = module {
    viewModel {
        HomeViewModel(dataManager = get())
    }
}
