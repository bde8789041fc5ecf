/*
 * Creates the account, signs in with the same credentials, saves the token and the merged user to
 * preferences, then fires onRegister. Each step needs the one before it.
 */
package gacha.feature.auth.register

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.ui.vm.BaseViewModel

class RegisterViewModel(
    dataManager: DataManager
) : BaseViewModel(dataManager) {

    val onRegister = SingleLiveEvent<Boolean>()
    fun register(request: RegisterRequest) = request {
        val customer = dm.shopifyAuthRepo.register(request)
        val accessToken = dm.shopifyAuthRepo.login(LoginRequest(request.email, request.password))
        // The token is saved before the backend shopifyAuth call is made.
        pref.shopifyToken = accessToken
        val userDTO = dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId))
        // The name and email come from the created customer and are null when it is null.
        val user = UserDtoMapper().map(userDTO,pref.user).apply {
            name = customer?.firstName
            lastName = customer?.lastName
            email = customer?.email
        }
        pref.user = user
        // Reached only after every step completes.
        toggleLoading.value = false
        onRegister.value = true
    }
}
