/*
 * Passes the DataManager to BaseViewModel and adds no members of its own.
 */
package com.raltevo.gacha.settings.orders

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class OrderDetailViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
