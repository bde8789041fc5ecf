/*
 * View model behind CartErrorDialog; it only passes its DataManager to BaseViewModel.
 */
package gacha.feature.cart

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class NoEnoughPointsViewModel(dataManager: DataManager) : BaseViewModel(dataManager){
}
