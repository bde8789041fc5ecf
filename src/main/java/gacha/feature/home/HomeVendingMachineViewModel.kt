/*
 * A home view model with no members of its own, passing its DataManager straight to BaseViewModel.
 */
package gacha.feature.home

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class HomeVendingMachineViewModel(
    dataManager: DataManager
) : BaseViewModel(dataManager)
