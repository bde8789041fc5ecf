/*
 * Settings view model that adds nothing to BaseViewModel beyond passing it the DataManager.
 */
package com.raltevo.gacha.settings

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class SettingsViewModel(
  dataManager: DataManager
)
  : BaseViewModel(dataManager)
