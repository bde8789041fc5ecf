/*
 * Gives the UI a customer's saved shipping addresses and actions on them. Each action runs
 * repository calls inside request. The address list goes to onGetAddress, which keeps its last
 * value, and the checkout update result goes to onUpdateAddress, which fires once.
 */
package com.raltevo.gacha.feature.address

import androidx.lifecycle.MutableLiveData

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.GetAddressModel
import gacha.common.presentation.ui.vm.BaseViewModel

class ShippingAddressViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    val onGetAddress = MutableLiveData<GetAddressModel>()
    val onUpdateAddress = SingleLiveEvent<Boolean>()

    fun getAddresses() {
        request {
            onGetAddress.value = dm.shopifyAddressRepo.getAddresses(pref.shopifyToken)
        }
    }

    fun updateCheckoutSelectedAddress(selectedAddress: Storefront.MailingAddress) {
        request {
            // Copies the chosen saved address field by field into a MailingAddressInput for the
            // checkout update; fields not set here, including the id, are left out.
            val address = Storefront.MailingAddressInput()
                .setAddress1(selectedAddress.address1)
                .setAddress2(selectedAddress.address2)
                .setCity(selectedAddress.city)
                .setCountry(selectedAddress.country)
                .setFirstName(selectedAddress.firstName)
                .setLastName(selectedAddress.lastName)
                .setProvince(selectedAddress.province)
                .setZip(selectedAddress.zip)

            // The checkout is found by the id stored in pref, wrapped as an ID.
            onUpdateAddress.value = dm.cartRepo.updateShippingAddress(address, ID(pref.checkoutId))
        }
    }

    fun deleteAddress(selectedAddress: Storefront.MailingAddress) {
        request {
            dm.shopifyAddressRepo.deleteAddress(pref.shopifyToken, selectedAddress.id)
            // Refetches after the delete so onGetAddress shows the list without the removed
            // address; the delete must finish first.
            onGetAddress.value = dm.shopifyAddressRepo.getAddresses(pref.shopifyToken)
        }
    }

    fun updateDefaultAddress(id: ID) {
        request {
            // onGetAddress is not refreshed here, so the list keeps its old default until
            // getAddresses runs again.
            dm.shopifyAddressRepo.updateDefaultAddress(pref.shopifyToken, id)
        }
    }

    fun logAddressSelectedEvent() {
        logEvent("SHOP_SHIPPING_ADDRESS_SELECTED")
    }
}
