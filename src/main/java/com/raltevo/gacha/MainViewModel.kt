/*
 * Fetches customer metadata, the profile, the cart and the favorites through the data manager's
 * repositories, and writes each result into pref instead of returning it. It also logs two
 * analytics events.
 */
package com.raltevo.gacha

import gacha.common.data.DataManager
import gacha.common.data.model.ListState
import gacha.common.data.model.UserDtoMapper
import gacha.common.data.model.cart.totalQty
import gacha.common.presentation.ui.vm.BaseViewModel

class MainViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    fun metadata() {
        request {
            val meta = dm.customerRepo.metadata()
            pref.metadata = meta
        }
    }

    fun reloadUser() {
        request {
            val remote = dm.customerRepo.customer()
            // The mapper gets the previously stored user along with the remote one, and the result
            // then replaces the stored user.
            val user = UserDtoMapper().map(remote, pref.user)
            pref.user = user
        }
    }

    fun loadCartState() {
        // Guests skip the fetch, so cartCount and cartState keep whatever values pref already
        // holds.
        if (!pref.isAuthenticated) return
        request {
            val cart = dm.cartRepo.remoteCartItems()
            pref.cartCount = cart.items.totalQty()
            // The first flag is fixed to false; the second records whether the fetched cart was
            // empty.
            pref.cartState = ListState.from(false, cart.items.isEmpty())
        }
    }

    fun loadFavoriteState() {
        if (!pref.isAuthenticated) return
        request {
            val favorites = dm.customerRepo.allFavoriteProducts()
            pref.favoriteState = ListState.from(false, favorites.isEmpty())
        }
    }

    fun logHomeBottomNavEvents(tabName: String) {
        logEvent("HOME_TAB_SELECTED", hashMapOf("tab_name" to tabName))
    }

    fun logSignupWallShownEvents(location: String) {
        logEvent("SIGN_UP_WALL_SHOWN", hashMapOf("location" to location))
    }
}
