/*
 * Registers a Koin module that builds ForgotPwdViewModel with an injected DataManager.
 */
@file:JvmName("ForgotPwdViewModelKt")

package gacha.feature.auth.password.forgot

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val forgotPwdModule = module {
    viewModel { ForgotPwdViewModel(get()) }
}
