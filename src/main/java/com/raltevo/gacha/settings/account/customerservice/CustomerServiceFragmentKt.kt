/*
 * Holds the support address used by the customer service email intent, plus a Koin module that
 * creates CustomerServiceViewModel.
 */
@file:JvmName("CustomerServiceFragmentKt")

package com.raltevo.gacha.settings.account.customerservice

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

const val supportEmail: String = "support@app.example"
val customerServiceModule = module {
  viewModel { CustomerServiceViewModel(get()) }
}
