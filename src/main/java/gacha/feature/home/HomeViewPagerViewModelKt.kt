/*
 * Koin module that creates HomeViewPagerViewModel with its dataManager resolved from the Koin
 * graph.
 */
package gacha.feature.home

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeViewPagerViewModule = module {
    viewModel {
        HomeViewPagerViewModel(dataManager = get())
    }
}
