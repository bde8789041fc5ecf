/*
 * Koin module that creates HomeVendingMachineViewModel, fetching its DataManager from the Koin
 * container.
 */
@file:JvmName("HomeVendingMachineViewModelKt")

package gacha.feature.home

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeVendingMachineViewModel = module {
    viewModel { HomeVendingMachineViewModel(get()) }
}
