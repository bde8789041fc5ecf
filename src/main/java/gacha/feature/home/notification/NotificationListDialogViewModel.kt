/*
 * View model for the notification sheet, declaring nothing beyond BaseViewModel.
 */
package gacha.feature.home.notification

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class NotificationListDialogViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
