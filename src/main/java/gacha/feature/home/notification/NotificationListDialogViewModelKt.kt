/*
 * Koin module that builds NotificationListDialogViewModel with the DataManager resolved from the
 * container.
 */
@file:JvmName("NotificationListDialogViewModelKt")

package gacha.feature.home.notification

import gacha.common.data.DataManager
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val notificationModule = module(false) {
    viewModel {
        NotificationListDialogViewModel(get<DataManager>())
    }
}
