/*
 * Koin module that builds FavoriteViewModel with a DataManager resolved from the container.
 */
package gacha.feature.favorite

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val favoriteModule = module {
    viewModel { FavoriteViewModel(get()) }
}
