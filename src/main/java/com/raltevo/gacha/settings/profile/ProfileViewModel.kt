/*
 * Sends a customer profile update and reports completion through a one-shot event. When a password
 * is set, a separate repository call is used, and its returned token replaces the stored one.
 */
package com.raltevo.gacha.settings.profile

import com.shopify.buy3.Storefront
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.Success
import gacha.common.presentation.ui.vm.BaseViewModel

class ProfileViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    val onProfileUpdate = SingleLiveEvent<Success>()

    //for simple update customer
    fun updateCustomer(input: Storefront.CustomerUpdateInput) {
        request {
            // With no password only the names change, and the repository's own result is emitted.
            if (input.password == null || input.password.isEmpty()) {
                onProfileUpdate.value = dm.shopifyAuthRepo.update(pref.shopifyToken, input)
            } else {
                // for update customer + password
                val token = dm.shopifyAuthRepo.updateUserInfoAndPassword(pref.shopifyToken, input)
                // A null token leaves the stored token as is; Success is still emitted.
                if (token != null) {
                    pref.shopifyToken = token
                }

                onProfileUpdate.value = Success()
            }
        }
    }
}
