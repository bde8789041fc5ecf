package gacha.feature.auth.login

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Koin module giving LoginViewModel the data manager from the container.
 */
val loginModule = module {
    viewModel {
        LoginViewModel(
            dm = get()
        )
    }
}
