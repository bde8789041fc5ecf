/*
 * Signs a user in by email and password or through a social account. Each flow stores the store
 * token, a merged user profile and the cart and favorites state in preferences, then turns loading
 * off and emits onLogin and loginType. Both flows run inside the inherited request block, and each
 * remote call finishes before the next one starts.
 */
package gacha.feature.auth

import androidx.lifecycle.MutableLiveData
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.AccountType
import gacha.common.data.model.ListState
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.SocialRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.data.model.cart.totalQty
import gacha.common.data.util.LoginType
import gacha.common.presentation.ui.vm.BaseViewModel

open class BaseAuthViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val onLogin = SingleLiveEvent<Boolean>()
    val loginType = MutableLiveData<String>()

    fun login(request: LoginRequest) = request {

        val token = dm.shopifyAuthRepo.login(
            LoginRequest(
                request.email,
                request.password
            )
        )
        // The token is saved first and also passed directly to get, so the profile lookup uses
        // this new session.
        pref.shopifyToken = token

        val loginUser = dm.shopifyAuthRepo.get(token)
        dm.authRepo.shopifyAuth(
            ShopifyAuthRequest(
                null,
                dm.pref.appsFlyerId
            )
        ).run {
            // The backend response is mapped over the stored user, then name, last name and email
            // are overwritten from the store profile.
            pref.user = UserDtoMapper().map(this, pref.user).apply {
                name = loginUser.name
                lastName = loginUser.lastName
                email = loginUser.email
            }
        }
        getUserSelections()
        // Loading stops only after every remote call above has returned.
        toggleLoading.value = false
        onLogin.value = true
        loginType.value = LoginType.email.name
    }

    fun loginSocial(request: SocialRequest) = request {
        logEvent(
            "ONB_SOCIAL_REQUEST", hashMapOf(
            "type" to request.type
        ))

        val userDto = dm.authRepo.socialAuth(request)

        // Only whether a token was issued is reported, never the token itself
        val tokenState = if (userDto.accessTokens?.firstOrNull()?.token != null) "present" else "none"
        logEvent("ONB_SOCIAL_RESULT", hashMapOf(
            "type" to request.type,
            "token" to tokenState
        ))

        // Without an access token the login stops here
        userDto.accessTokens?.let {
            // An empty token list leaves loading and onLogin unchanged, just as a null list does
            // through the elvis return below.
            if (it.isEmpty()) return@request
            pref.shopifyToken = it.first()?.token ?: ""

            val user = dm.shopifyAuthRepo.get(pref.shopifyToken)
            // The three balances come from the social-auth response and replace the store
            // profile's values before it is saved.
            user.pointBalance = userDto.pointBalance
            user.tokenBalance = userDto.tokenBalance
            user.tokenSpent = userDto.tokenSpent

            pref.user = user

            val remoteCart = dm.cartRepo.remoteCartItems()
            pref.cartCount = remoteCart.items.totalQty()
            pref.cartState = ListState.from(false, remoteCart.items.isNullOrEmpty())

            val favorites = dm.customerRepo.allFavoriteProducts()
            pref.favoriteState = ListState.from(false, favorites.isNullOrEmpty())
        } ?: return@request

        toggleLoading.value = false
        onLogin.value = true
        loginType.value =
            if (request.type == AccountType.FACEBOOK.name) LoginType.fb.name else LoginType.google.name
    }

    /**
     * The cart count is the summed item quantity, not the number of lines.
     */
    protected suspend fun getUserSelections() {
        val cart = dm.cartRepo.remoteCartItems()
        pref.cartCount = cart.items.totalQty()
        pref.cartState = ListState.from(false, cart.items.isNullOrEmpty())

        val favorites = dm.customerRepo.allFavoriteProducts()
        pref.favoriteState = ListState.from(false, favorites.isNullOrEmpty())
    }
}
