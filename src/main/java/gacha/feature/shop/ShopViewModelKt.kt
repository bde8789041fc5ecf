/*
 * Koin module that builds ShopViewModel with an injected DataManager.
 */
@file:JvmName("ShopViewModelKt")

package gacha.feature.shop

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val shopModule = module {

    viewModel { ShopViewModel(dataManager = get()) }

}
