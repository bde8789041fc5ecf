/*
 * View model that adds nothing to BaseViewModel beyond passing its DataManager through.
 */
package com.raltevo.gacha.settings.account

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class WebViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
