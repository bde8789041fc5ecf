/*
 * Holds the AppsFlyer campaign and channel names used for invitation links, plus a Koin module
 * that builds InviteFriendViewModel with a resolved DataManager.
 */
package com.raltevo.gacha.settings.invite_friend

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

const val campaignKey = "invite"

const val appsFlyerChannel = "gacha_android_app"

val inviteFriendModule = module {
    viewModel {
        InviteFriendViewModel(get())
    }
}
