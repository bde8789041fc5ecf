/*
 * Empty view model for the third tutorial page, adding nothing to BaseViewModel.
 */
package com.raltevo.gacha.tutorial

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class Tutorial3ViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
