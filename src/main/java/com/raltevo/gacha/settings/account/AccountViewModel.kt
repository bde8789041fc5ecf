/*
 * View model adding nothing beyond passing the DataManager to BaseViewModel.
 */
package com.raltevo.gacha.settings.account

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class AccountViewModel(dataManager: DataManager) :
    BaseViewModel(dataManager)
