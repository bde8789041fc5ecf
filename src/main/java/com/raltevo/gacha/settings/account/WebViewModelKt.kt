/*
 * Koin module that builds WebViewModel, resolving its DataManager from the container.
 */
@file:JvmName("WebViewModelKt")

package com.raltevo.gacha.settings.account

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val webModule = module {
  viewModel { WebViewModel(get()) }
}
