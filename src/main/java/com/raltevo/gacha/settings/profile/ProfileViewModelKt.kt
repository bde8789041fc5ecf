/*
 * Registers a Koin factory that builds ProfileViewModel from the one injected dependency its
 * constructor needs.
 */
package com.raltevo.gacha.settings.profile

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val profileModule = module {
    viewModel<ProfileViewModel> {
        ProfileViewModel(get())
    }
}
