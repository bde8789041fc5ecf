/*
 * Tracks the video-ad reward flow as a LiveData state. didReward moves it to videoAdShouldReward,
 * and didWatchAd moves it on to rewarded only when a reward is pending. Five seconds after that,
 * it returns to videoAdAvailable. Entering those two states also sets that enum constant's shared
 * value flag to 1. Because LiveData.value is written directly, the calls must run on the main
 * thread.
 */
package gacha.feature.home.VideoAds

import android.os.Handler
import android.util.Log

import androidx.lifecycle.MutableLiveData

class VideoAdsManager private constructor() {
    var state = MutableLiveData<VideoAdsManagerState>()

    companion object {
        fun newInstance(): VideoAdsManager {
            return VideoAdsManager()
        }
    }

    fun updateState() {
        this.state.value = VideoAdsManagerState.videoAdAvailable

    }

    fun didReward() {
        Log.i("VideoAdsManager", "didReward")
        VideoAdsManagerState.videoAdShouldReward.value = 1
        this.state.value = VideoAdsManagerState.videoAdShouldReward
    }

    fun didWatchAd() {
        // A second call after rewarded does nothing until didReward runs again, so each didReward
        // yields at most one rewarded.
        if (this.state.value == VideoAdsManagerState.videoAdShouldReward) {
            VideoAdsManagerState.rewarded.value = 1
            this.state.value = VideoAdsManagerState.rewarded
            // The no-argument Handler posts to the calling thread's Looper, which must exist.
            Handler().postDelayed({ this.updateState() }, 5000)
        }
    }

    fun videoAdsNotAvailable() {
        this.state.value = VideoAdsManagerState.notAvailable
    }
}
