/*
 * Adds no members; it only forwards the injected DataManager to BaseViewModel.
 */
package com.raltevo.gacha.tutorial

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class Tutorial4ViewModel(dataManager: DataManager) : BaseViewModel(dataManager) { }
