/*
 * Adds nothing to BaseViewModel and only passes along the given DataManager.
 */
package gacha.feature.productdetail.pager.frag

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class ProductImageViewModel(dataManager: DataManager) :
    BaseViewModel(dataManager)
