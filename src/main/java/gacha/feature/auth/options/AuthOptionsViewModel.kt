/*
 * Adds nothing to the base auth view model beyond passing on its DataManager.
 */
package gacha.feature.auth.options

import gacha.common.data.DataManager
import gacha.feature.auth.BaseAuthViewModel

class AuthOptionsViewModel(
        dataManager: DataManager,
) : BaseAuthViewModel(dataManager)
