/*
 * Starts the Audience Network ads SDK and logs the SDK's init message under the FBAudienceNetwork
 * tag when the SDK calls back.
 */
package gacha.common.core.util

import android.content.Context
import android.util.Log
import com.facebook.ads.AudienceNetworkAds

/**
 * Initializes the Facebook Audience Network SDK once and logs the result.
 */
class AudienceNetworkInitializeHelper : AudienceNetworkAds.InitListener {

    override fun onInitialized(result: AudienceNetworkAds.InitResult) {
        Log.d("FBAudienceNetwork", result.message)
    }

    companion object {
        fun initialize(context: Context) {
            // Skips the setup when the SDK already reports itself initialized; otherwise a new
            // helper instance is passed as the listener that receives onInitialized.
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(AudienceNetworkInitializeHelper())
                    .initialize()
            }
        }
    }
}
