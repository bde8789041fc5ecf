package com.raltevo.gacha.feature.pickgame

import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.raltevo.gacha.feature.consecutivelogin.LoginBonusDialog
import com.raltevo.gacha.feature.playgame.GameUnlockedDialog
import com.raltevo.gacha.feature.playgame.PlayGameFragment
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.GameDetailsScreen
import gacha.common.presentation.navigation.GameUnlockedScreen
import gacha.common.presentation.navigation.LoginBonusScreen
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.PlayGameScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.lockedGameDialogViewModel
import gacha.common.presentation.ui.dialog.pickgame.noEnoughDialogViewModel
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.UUID

/**
 * What the missing Application class and MainActivity will do for the games tests: the local
 * server, Koin with the data layer (once per sandbox), Firebase for App, sounds the shadow media
 * player can play, and an activity with the four frames the router fills.
 */
object GamesTestHost {

    fun dataManager(): DataManager {
        LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        if (GlobalContext.getOrNull() == null) {
            startKoin { androidContext(app) }
            injectDataModule()
            // as KoinInjector does
            loadKoinModules(listOf(lockedGameDialogViewModel, noEnoughDialogViewModel))
        }
        // Another area's tests may have started Firebase in this sandbox without Crashlytics, which a stored user needs.
        if (FirebaseApp.getApps(app).isNotEmpty() && runCatching { FirebaseCrashlytics.getInstance() }.isFailure) {
            FirebaseApp.getInstance().delete()
        }
        if (FirebaseApp.getApps(app).isEmpty()) {
            val registrars = listOf(
                "com.google.firebase.FirebaseCommonKtxRegistrar",
                "com.google.firebase.remoteconfig.RemoteConfigRegistrar",
                "com.google.firebase.abt.component.AbtRegistrar",
                "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                "com.google.firebase.crashlytics.CrashlyticsRegistrar",
                "com.google.firebase.sessions.FirebaseSessionsRegistrar",
                "com.google.firebase.datatransport.TransportRegistrar"
            )
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = ComponentDiscoveryService::class.java.name
                metaData = Bundle().apply {
                    registrars.forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
                }
            })
            if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1234567890:android:0123456789abcdef").setProjectId("gacha").setApiKey("AIzaSy" + "0".repeat(33)).build())
        }
        App.context = app
        App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
        App.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        return KoinJavaComponent.get(DataManager::class.java)
    }

    /**
     * A new account on the server, logged in as the email login does: token, then the stored user.
     */
    fun newPlayer(): DataManager {
        val dm = dataManager()
        runBlocking {
            val email = "player-${UUID.randomUUID()}@gacha.example"
            dm.shopifyAuthRepo.register(RegisterRequest(email, "Pat", "Player", "password1"))
            dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, "password1"))
            dm.pref.user = UserDtoMapper().map(dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, null)), null)
        }
        return dm
    }

    fun activity(): FragmentActivity {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frames = List(5) { FrameLayout(activity).apply { id = View.generateViewId() } }
        activity.setContentView(LinearLayout(activity).apply { frames.forEach { addView(it) } })
        App.toolbar = frames[0].id
        App.mainFrameWithTopBar = frames[1].id
        App.mainFrameWithBottomBar = frames[2].id
        App.mainFrameWithBars = frames[3].id
        App.mainFrameFull = frames[4].id
        // The games' branches of com.raltevo.gacha.core.screensFactory.screenFactory (not yet in the build).
        GachaScreen.screensFactory = { screen ->
            when (screen) {
                is PickGameScreen -> PickGameFragment.newInstance(screen.deepLinkingGameId)
                is GameDetailsScreen -> GameDetailsFragment.newInstance(screen.game, screen.clickListeners as GameDetailsFragment.ClickListeners)
                is PlayGameScreen -> PlayGameFragment.newInstance(screen.game, screen.gameResponse, screen.openedFromUnlocked)
                is GameUnlockedScreen -> GameUnlockedDialog(screen.onPlayAgain)
                is LoginBonusScreen -> LoginBonusDialog()
                else -> Fragment()
            }
        }
        // Once per sandbox: each event carries its activity, and clear() would end the channel.
        if (!routerStarted) GachaRouter.start()
        routerStarted = true
        return activity
    }

    private var routerStarted = false

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The stored user as the server has it now (as the app refreshes it). */
    fun DataManager.refreshUser() = runBlocking { pref.user = UserDtoMapper().map(customerRepo.customer(), pref.user) }

    fun DataManager.serverBalance() = runBlocking { customerRepo.customer().tokenBalance }

    inline fun <reified F : Fragment> FragmentActivity.top(): F =
        supportFragmentManager.fragments.last { it is F } as F
}
