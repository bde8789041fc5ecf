/*
 * Koin module that builds SettingsViewModel with the DataManager resolved from the container.
 */
@file:JvmName("SettingsViewModelKt")

package com.raltevo.gacha.settings

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val settingsModule = module {
  viewModel<SettingsViewModel> {
    SettingsViewModel(get())
  }
}
