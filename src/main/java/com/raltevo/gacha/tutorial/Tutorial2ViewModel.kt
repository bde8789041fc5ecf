/*
 * Empty view model for the second tutorial page, adding nothing to BaseViewModel.
 */
package com.raltevo.gacha.tutorial

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class Tutorial2ViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
