package gacha.feature.home

import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.meldavik.android.common.mvp.SHApplication
import com.raltevo.gacha.R
import com.raltevo.gacha.core.tapjoy.gachaTapJoyModule
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.feature.home.di.injectFeature
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The application of these tests: it sets SHApplication.instance, as the app's own will.
 */
class HomeTestApplication : SHApplication()

/**
 * What the missing Application class will do for these tests, once per sandbox: Koin with the data
 * layer and the Tapjoy placement, Firebase Remote Config (features on by default) and Analytics for
 * App, and immediate Rx schedulers. Each later test starts signed out, with no stored user or marks,
 * and the last test's activities gone.
 */
object HomeTestApp {
    private val activities = mutableListOf<ActivityController<AppCompatActivity>>()

    fun start() {
        activities.forEach { it.pause().stop().destroy() }
        activities.clear()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        setUserLoggedIn(false)
        if (GlobalContext.getOrNull() != null) {
            KoinJavaComponent.get(DataManager::class.java).pref.run {
                user = null
                hasUnreadEvents.value = null
                hasUnreadAnnouncments.value = null
                unclaimedNotificationBonusesSize.value = 0
                unreadNotificationsExist.value = false
            }
            return
        }
        val app = SHApplication.instance
        App.context = app
        startKoin { androidContext(app) }
        injectDataModule()
        loadKoinModules(gachaTapJoyModule)
        injectFeature()
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf(
                    "FirebaseCommonKtxRegistrar", "ktx.FirebaseCommonLegacyRegistrar", "crashlytics.CrashlyticsRegistrar",
                    "datatransport.TransportRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                    "remoteconfig.RemoteConfigRegistrar", "abt.component.AbtRegistrar"
                ).forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("A" + "0".repeat(38)).build())
        App.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        App.firebaseRemoteConfig.setDefaultsAsync(mapOf<String, Any>("feature_video_ads" to true, "feature_notifications" to true))
        App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
    }

    /**
     * A new account on the local server, signed in as the app signs in: the storefront token in
     * pref, the router told, the backend's user stored.
     */
    fun signIn(): DataManager = runBlocking {
        LocalServer.start()
        val dm = KoinJavaComponent.get(DataManager::class.java)
        val email = "home${System.nanoTime()}@gacha.example"
        dm.shopifyAuthRepo.register(RegisterRequest(email, "Hana", "Home", "password1"))
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, "password1"))
        setUserLoggedIn(true)
        dm.pref.user = UserDtoMapper().map(dm.customerRepo.customer(), null)
        dm
    }

    /**
     * An activity showing [fragment], with the app's theme.
     */
    fun show(fragment: Fragment): AppCompatActivity {
        val activity = activity()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil { fragment.view != null }
        return activity
    }

    fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).also { activities += it }
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    /**
     * Runs the main looper, letting background work (remote config, HTTP) finish, until [done].
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
