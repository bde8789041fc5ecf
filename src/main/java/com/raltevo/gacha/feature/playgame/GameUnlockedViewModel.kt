/*
 * Adds nothing to BaseViewModel and only passes the DataManager through.
 */
package com.raltevo.gacha.feature.playgame

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class GameUnlockedViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
