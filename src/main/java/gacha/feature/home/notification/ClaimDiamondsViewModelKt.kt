/*
 * Registers a Koin module that builds ClaimDiamondsViewModel with the DataManager resolved from
 * the container.
 */
@file:JvmName("ClaimDiamondsViewModelKt")

package gacha.feature.home.notification

import gacha.common.data.DataManager
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val claimDiamondsModule = module(false) {
    viewModel {
        ClaimDiamondsViewModel(get<DataManager>())
    }
}
