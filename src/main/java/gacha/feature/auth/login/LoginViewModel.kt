/*
 * Defines the login view model, which only passes its DataManager to BaseAuthViewModel, and the
 * Koin module that builds it.
 */
package gacha.feature.auth.login

import gacha.common.data.DataManager
import gacha.feature.auth.BaseAuthViewModel
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

class LoginViewModel(dataManager: DataManager) : BaseAuthViewModel(dataManager)

val loginModule = module {
    viewModel {
        LoginViewModel(
            dataManager = get()
        )
    }
}
