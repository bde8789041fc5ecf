/*
 * Declares a Koin module that supplies RegisterViewModel, pulling its constructor argument from
 * Koin.
 */
package gacha.feature.auth.register

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val registerModule = module {
    // get() resolves the argument by type each time Koin creates this view model.
    viewModel { RegisterViewModel(get()) }
}
