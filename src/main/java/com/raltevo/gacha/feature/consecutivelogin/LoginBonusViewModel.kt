/*
 * Drives a login-bonus claim screen. claimAll asks the game repository to claim everything, maps
 * the reply into a local user copy and logs which case applied. viewLoaded then compares that
 * copy's token balance with the one still in preferences, logs success or failure, and saves the
 * copy back with its unclaimed bonuses cleared.
 */
package com.raltevo.gacha.feature.consecutivelogin

import gacha.common.data.DataManager
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.ui.vm.BaseViewModel

class LoginBonusViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    /**
     * Set only when bonuses were pending at claim time, and viewLoaded logs a claim result only
     * when it is set.
     */
    private var hasUnclaimed = false
    private var user = dm.pref.user

    internal fun getNewUnclaimedBonusesCount() = dm.pref.user?.unclaimedPlayBonuses?.size ?: 0

    private val totalConsecutiveDaysPlayed get() = dm.pref.user?.consecutiveDaysPlayed ?: 0
    /**
     * Example: 7 consecutive days with 2 unclaimed bonuses gives 5, and with no stored user both
     * sides are 0.
     */
    internal val numberOfPreviouslyStampedDays: Int
        get() = totalConsecutiveDaysPlayed - getNewUnclaimedBonusesCount()

    internal fun claimAll() {
        request {
            // Reads the pending count from preferences rather than from the local user copy.
            val unclaimedPlayBonusesSize = dm.pref.user?.unclaimedPlayBonuses?.size ?: 0
            if (unclaimedPlayBonusesSize > 0) {
                hasUnclaimed = true
                logEvent("HOME_CLB_VIEW_STAMPS")
            } else {
                logEvent("HOME_CLB_CLAIM_DIAMONDS")
            }
            user = UserDtoMapper().map(dm.gameRepo.claimAll(), user)
        }
    }

    internal fun viewLoaded() {
        if (hasUnclaimed) {
            val newBalance = user?.tokenBalance ?: 0
            val oldBalance = dm.pref.user?.tokenBalance ?: 0
            if (newBalance > oldBalance) {
                logEvent("HOME_CLB_CLAIM_SUCCESS")
            } else {
                logEvent("HOME_CLB_CLAIM_FAIL")
            }
        }
        user?.let {
            dm.pref.user = it.also { user ->
                user.unclaimedPlayBonuses = null
            }
        }
    }

}
