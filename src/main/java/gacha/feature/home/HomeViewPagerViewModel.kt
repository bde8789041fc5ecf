/*
 * A view model that adds nothing to BaseViewModel beyond its DataManager.
 */
package gacha.feature.home

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class HomeViewPagerViewModel(dataManager: DataManager) : BaseViewModel(dataManager)
