/*
 * Registers SearchViewModel with Koin, built from the injected DataManager.
 */
@file:JvmName("SearchViewModelKt")

package gacha.feature.shop.search

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val searchModule = module {
    viewModel { SearchViewModel(get()) }
}
