/*
 * Keeps app-wide state in one process singleton: the Context, layout resource IDs and the Firebase
 * and Algolia clients, which other code assigns and then reads from here.
 */
package gacha.common.core.util

import android.annotation.SuppressLint
import android.content.Context
import com.algolia.search.saas.Client
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

@SuppressLint("StaticFieldLeak")
object App {

    /**
     * Reading any lateinit field before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var toolbar: Int = 0
    var mainFrameWithTopBar: Int = 0
    var mainFrameWithBottomBar: Int = 0
    var mainFrameWithBars: Int = 0
    var mainFrameFull: Int = 0
    lateinit var firebaseAnalytics: FirebaseAnalytics
    lateinit var algoliaClient: Client
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig
}
