/*
 * Drives the home screen's video ad flow: remote config sets whether the feature is on, and the
 * VideoAdsManager state decides whether a watched ad earns a reward. didWatchAd either advances
 * the manager or resets it to available, and didWatchEnoughAd claims the token reward and updates
 * the stored diamond balance.
 */
package gacha.feature.home

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.raltevo.gacha.core.tapjoy.GachaTapJoy
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.ui.vm.BaseViewModel
import gacha.feature.home.VideoAds.VideoAdsManager
import gacha.feature.home.VideoAds.VideoAdsManagerState

class HomeEmptyViewModel(
	dataManager: DataManager,
	val gachaTapJoy: GachaTapJoy
) : BaseViewModel(dataManager) {
	val isFeatureVideoAds = MutableLiveData<Boolean>()
	val videoAdsManager = VideoAdsManager.newInstance()


	fun setupAds() {
		// The flag is set in the completion listener, so observers get it only after the fetch
		// finishes, whether it succeeded or failed.
		App.firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
			isFeatureVideoAds.value =
				App.firebaseRemoteConfig.getBoolean("feature_video_ads")
		}
	}

	fun didWatchEnoughAd() {
		videoAdsManager.didReward()
		request {
			if (videoAdsManager.state.value != VideoAdsManagerState.videoAdShouldReward) {
				return@request
			}
			// The state's value carries the reward amount and is sent to the claim as an Int; a
			// null value ends the request without claiming.
			val tokenReward = videoAdsManager.state.value?.value ?: return@request
			val response = dm.adsRewardRepo.claimVideoAdReward(tokenReward.toInt())
			val user = UserDtoMapper().map(response, pref.user)
			pref.userDiamonds.value = user.tokenBalance
			logEvent("HOME_VIDEO_AD_WATCH")
		}
	}

	fun didWatchAd() {
		if (videoAdsManager.state.value == VideoAdsManagerState.videoAdShouldReward) {
			Log.d("VideoAdsManager", videoAdsManager.state.value.toString())
			videoAdsManager.didWatchAd()
		} else {
			videoAdsManager.state.value = VideoAdsManagerState.videoAdAvailable
		}
	}
}
