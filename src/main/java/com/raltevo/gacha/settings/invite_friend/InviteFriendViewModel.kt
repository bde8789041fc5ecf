/*
 * Builds an AppsFlyer invitation link tagged with the campaign, the channel and the stored user's
 * id. It publishes the outcome through LiveData: a link goes to linkChannel and an error message
 * goes to showError.
 */
package com.raltevo.gacha.settings.invite_friend

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.LinkGenerator
import gacha.common.data.DataManager
import gacha.common.presentation.ui.vm.BaseViewModel

class InviteFriendViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {

    internal val linkChannel: MutableLiveData<String> = MutableLiveData()

    fun generateInvitationLink(generator: LinkGenerator, context: Context) {
        generator.setCampaign(campaignKey)
        generator.setChannel(appsFlyerChannel)
        val data = dm.pref.user
        // When no user is stored, the referrer id falls back to an empty string.
        generator.setReferrerCustomerId(data?.id ?: "")
        generator.generateLink(context, object : CreateOneLinkHttpTask.ResponseListener {
            override fun onResponse(link: String?) {
                link?.let {
                    // postValue works from whatever thread the callback uses. A null link is
                    // dropped without any signal, so the fragment's buttons keep their prior
                    // state.
                    linkChannel.postValue(it)
                }
            }

            override fun onResponseError(errorMessage: String?) {
                showError.postValue(errorMessage)
            }
        })
    }
}
