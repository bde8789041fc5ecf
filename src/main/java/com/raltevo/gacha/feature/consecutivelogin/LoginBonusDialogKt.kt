/*
 * Holds the day totals that trigger a bonus banner and the Koin module that builds
 * LoginBonusViewModel.
 */
@file:JvmName("LoginBonusDialogKt")

package com.raltevo.gacha.feature.consecutivelogin

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal const val SIZE_DAY_7 = 7
internal const val SIZE_DAY_14 = 14

val loginBonusModule = module {
    viewModel {
        LoginBonusViewModel(get())
    }
}
