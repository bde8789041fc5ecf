/*
 * Registers both cart view models with Koin, each receiving one dependency resolved by get().
 */
@file:JvmName("CartViewModelKt")

package gacha.feature.cart

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val cartModule = module {
    viewModel {
        CartViewModel(get())
    }
    viewModel {
        NoEnoughPointsViewModel(get())
    }
}
