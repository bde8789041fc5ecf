package com.raltevo.gacha

import com.algolia.search.saas.Client
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meldavik.android.common.mvp.SHApplication
import com.raltevo.gacha.core.appsflyer.oneLinkKey
import com.raltevo.gacha.core.screensFactory.screenFactory
import com.raltevo.gacha.di.KoinInjector
import gacha.common.core.util.App
import gacha.common.core.util.AudienceNetworkInitializeHelper
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent

/**
 * Sets up what the app reads from anywhere: the context and the main frames in [App], Firebase,
 * Algolia, Koin, the router and the SDKs.
 */
class GachaApplication : SHApplication() {

    override fun onCreate() {
        super.onCreate()
        App.context = this
        App.toolbar = R.id.toolbar
        App.mainFrameWithTopBar = R.id.mainFrameWithTopBar
        App.mainFrameWithBottomBar = R.id.mainFrameWithBottomBar
        App.mainFrameWithBars = R.id.mainFrameWithBars
        App.mainFrameFull = R.id.mainFrameFull

        FirebaseApp.initializeApp(this)
        App.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        App.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        App.algoliaClient = Client(getString(R.string.algolia_app_id), getString(R.string.algolia_search_key))

        // Koin, the router and AppsFlyer start once per process; a second Application in the same process finds them running.
        if (GlobalContext.getOrNull() == null) {
            KoinInjector.inject(this)
            GachaScreen.screensFactory = ::screenFactory
            GachaRouter.start()
            AppsFlyerLib.getInstance().run {
                init(getString(R.string.appsflyer_dev_key), KoinJavaComponent.get(AppsFlyerConversionListener::class.java), this@GachaApplication)
                setAppInviteOneLink(oneLinkKey)
                startTracking(this@GachaApplication)
            }
        }
        AudienceNetworkInitializeHelper.initialize(this)
    }
}
