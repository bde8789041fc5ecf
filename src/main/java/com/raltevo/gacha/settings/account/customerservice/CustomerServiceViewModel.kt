/*
 * View model with no members of its own that only forwards its DataManager to BaseViewModel.
 */
package com.raltevo.gacha.settings.account.customerservice

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class CustomerServiceViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
