/*
 * Registers CategoryProductViewModel with Koin, injecting its DataManager through get().
 */
package gacha.feature.shop

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val categoryProductViewModel = module {
    viewModel {
        CategoryProductViewModel(get())
    }
}
