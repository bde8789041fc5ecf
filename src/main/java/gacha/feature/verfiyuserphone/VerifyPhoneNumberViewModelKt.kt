/*
 * Registers the phone verification view model with Koin, injecting its data manager.
 */
@file:JvmName("VerifyPhoneNumberViewModelKt")

package gacha.feature.verfiyuserphone

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

// Koin module providing the VerifyPhoneNumberViewModel
val verifyPhoneNumberModule = module {
    // get() takes the DataManager from Koin, so another loaded module must declare one.
    viewModel { VerifyPhoneNumberViewModel(get()) }
}
