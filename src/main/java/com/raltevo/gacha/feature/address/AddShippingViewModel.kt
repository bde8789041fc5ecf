/*
 * Runs the address calls behind AddShippingFragment and reports each outcome through LiveData that
 * the fragment observes. Saving, default selection and checkout updates go through DataManager
 * repositories inside request, using the Shopify token and checkout id from pref. The state list
 * comes from an authenticated OkHttp call whose response is parsed and posted from the callback
 * thread.
 */
package com.raltevo.gacha.feature.address

import androidx.lifecycle.MutableLiveData
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.states.ProvincesItem
import gacha.common.data.util.getProvincesList
import gacha.common.data.util.okhttpClientWithAuth
import gacha.common.presentation.ui.vm.BaseViewModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class AddShippingViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    /**
     * Set to true after an add; observers decide the next step from the Type.
     */
    val onAddShipping = MutableLiveData<Boolean>()
    val onUpdateCheckoutShippingAddress = SingleLiveEvent<Boolean>()

    val onUpdateShippingAddress = SingleLiveEvent<Boolean>()

    val onAddressStates = MutableLiveData<List<ProvincesItem?>>()

    /**
     * The new address becomes the default only when isDefaultAddress is set and addAddress returns
     * an id. onAddShipping becomes true either way.
     */
    fun addShipping(
        addressInput: Storefront.MailingAddressInput,
        isDefaultAddress: Boolean = false
    ) {
        request {
            val addressId = dm.shopifyAddressRepo.addAddress(pref.shopifyToken, addressInput)
            // The newly added address is made the default one when asked for
            if (isDefaultAddress) addressId?.let {
                dm.shopifyAddressRepo.updateDefaultAddress(pref.shopifyToken, addressId)
            }
            onAddShipping.value = true
            logAddShippingAddressEvent()
        }
    }

    fun updateCheckoutShippingAddress(selectedAddress: Storefront.MailingAddressInput) {
        request {
            // Posts the repository's Boolean result as it is, and the fragment goes back on
            // whatever value arrives.
            onUpdateCheckoutShippingAddress.value =
                dm.cartRepo.updateShippingAddress(selectedAddress, ID(pref.checkoutId))
        }
    }

    fun updateShippingAddress(
        address: Storefront.MailingAddress,
        addressInput: Storefront.MailingAddressInput
    ) {
        request {
            // Targets the existing address by its id; onUpdateShippingAddress is set only after
            // this call returns.
            dm.shopifyAddressRepo.updateAddress(pref.shopifyToken, address.id, addressInput)
            onUpdateShippingAddress.value = true
        }
    }

    fun getAddressStates() {
        val request = okhttp3.Request.Builder()
            .url("https://merchant.example/admin/api/2019-10/countries.json")
            .build()
        // enqueue runs the call off the main thread. onFailure ignores the error, so on failure no
        // list is posted.
        FirebasePerfOkHttpClient.enqueue(okhttpClientWithAuth.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) {
                val provincesList = response.body?.string()?.let { getProvincesList(it) }
                // Uses postValue because the callback runs on an OkHttp thread; a missing body
                // posts null.
                onAddressStates.postValue(provincesList)
            }
        })
    }

    private fun logAddShippingAddressEvent() {
        logEvent("SHOP_SHIPPING_ADDRESS_ADDED")
    }
}
