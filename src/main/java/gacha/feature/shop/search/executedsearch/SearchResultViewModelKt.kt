/*
 * Registers a Koin module that builds SearchResultViewModel from an injected DataManager.
 */
@file:JvmName("SearchResultViewModelKt")

package gacha.feature.shop.search.executedsearch

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val searchResultModule = module {
    viewModel { SearchResultViewModel(get()) }
}
