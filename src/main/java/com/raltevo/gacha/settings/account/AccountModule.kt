/*
 * Koin module that builds AccountViewModel with a DataManager fetched from the container.
 */
@file:JvmName("AccountViewModelKt")

package com.raltevo.gacha.settings.account

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val accountModule: Module = module {
    viewModel { AccountViewModel(get()) }
}
