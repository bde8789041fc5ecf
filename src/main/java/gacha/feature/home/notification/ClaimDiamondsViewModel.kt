package gacha.feature.home.notification

import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class ClaimDiamondsViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    /**
     *this method is used to call claim all bonus api to apply claim all user bonuses
     */
    fun claimAllBonus() {
        request {
            val result =
                dm.gameRepo.claimAll("NOTIFICATION")
            val user = pref.user
            // The server's list replaces the local one; a null list from the server leaves it
            // null.
            user?.unclaimedNotificationBonuses = result.unclaimedNotificationBonuses?.toMutableList()
            user?.pointBalance = result.pointBalance
            user?.tokenBalance = result.tokenBalance
            // Writes the user back so the stored user holds the new balances.
            pref.user = user
            // This fires the dialog's userDiamonds observer, even when the user is null.
            pref.userDiamonds.value = result.tokenBalance
            this.logEvent("HOME_NOTIFICATION_CLAIM_DIAMONDS")

        }

    }
}
