package gacha.feature.auth.login

import gacha.common.data.DataManager
import gacha.feature.auth.BaseAuthViewModel

/**
 * This adds nothing; all login behaviour comes from BaseAuthViewModel.
 */
class LoginViewModel(dataManager: DataManager) : BaseAuthViewModel(dataManager)
