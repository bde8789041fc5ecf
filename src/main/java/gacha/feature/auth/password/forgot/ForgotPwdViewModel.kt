/*
 * Sends a password-recovery request through the Shopify auth repository and publishes the response
 * for the fragment to observe.
 */
package gacha.feature.auth.password.forgot

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.RecoverCustomerResponse
import gacha.common.presentation.ui.vm.BaseViewModel

class ForgotPwdViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val onRecoverCustomerSuccess = SingleLiveEvent<RecoverCustomerResponse>()

    fun recoverCustomer(email: String) {
        request(block = {
            onRecoverCustomerSuccess.value = dm.shopifyAuthRepo.forgot(email)
        })
    }
}
