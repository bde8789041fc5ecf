package com.raltevo.gacha.core.tapjoy

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData

/**
 * The rewarded video placement of Tapjoy, as an ad stand-in (README): the Tapjoy stand-in has no
 * placements, so content is ready once Tapjoy is set up for an activity, and the direct-play video
 * plays to its end at once, then is dismissed. Call on the main thread.
 */
class GachaTapJoy {
    val isContentReady = MutableLiveData<Boolean>()
    val isVideoPlayCompleted = MutableLiveData<Boolean>()
    val isVideoPlayDismiss = MutableLiveData<Boolean>()

    fun initTapJoy(activity: FragmentActivity) {
        isContentReady.value = true
    }

    /**
     * Does nothing until initTapJoy has made the content ready.
     */
    fun showDirectPlayContent() {
        if (isContentReady.value != true) return
        isVideoPlayCompleted.value = true
        isVideoPlayDismiss.value = true
    }
}
