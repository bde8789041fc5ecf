/*
 * Empty view model for the first tutorial page, relying entirely on BaseViewModel.
 */
package com.raltevo.gacha.tutorial

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class Tutorial1ViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
