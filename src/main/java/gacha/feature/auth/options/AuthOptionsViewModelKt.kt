/*
 * Registers a Koin module that builds AuthOptionsViewModel with one injected dependency.
 */
@file:JvmName("AuthOptionsViewModelKt")

package gacha.feature.auth.options

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val authOptionsModule = module {
    viewModel { AuthOptionsViewModel(get()) }
}
