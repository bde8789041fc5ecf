package com.raltevo.gacha.settings

import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.meldavik.android.common.mvp.SHApplication
import com.raltevo.gacha.settings.account.AccountFragment
import com.raltevo.gacha.settings.account.WebFragment
import com.raltevo.gacha.settings.account.customerservice.CustomerServiceFragment
import com.raltevo.gacha.settings.invite_friend.InviteFriendFragment
import com.raltevo.gacha.settings.orders.MyOrdersFragment
import com.raltevo.gacha.settings.profile.ProfileFragment
import com.raltevo.gacha.tutorial.tutorial1Module
import com.raltevo.gacha.tutorial.tutorial2Module
import com.raltevo.gacha.tutorial.tutorial3Module
import com.raltevo.gacha.tutorial.tutorial4Module
import com.raltevo.gacha.tutorial.tutorial5Module
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.presentation.navigation.AccountScreen
import gacha.common.presentation.navigation.CustomerServiceScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.InviteFriendScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.WebScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.navigation.v2.navigateTo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/**
 * The application of these tests: it sets SHApplication.instance, as the app's own will.
 */
class SettingsTestApplication : SHApplication()

/**
 * A screen of another area (shipping addresses, order details, auth options): an empty page.
 */
class OtherScreenFrag(val screen: GachaScreen) : Fragment(), FullScreen

/**
 * What the missing Application class, KoinInjector and MainActivity will do for these tests: the
 * local server, Koin with the data layer and the tutorial's modules, Firebase Analytics for App,
 * immediate Rx schedulers, and the router with this area's screens in an activity holding the
 * app's frames. Koin and the router start once per Robolectric sandbox (their loaders are lazy).
 */
object SettingsTestApp {

    private val tutorialModules by lazy {
        loadKoinModules(listOf(tutorial1Module, tutorial2Module, tutorial3Module, tutorial4Module, tutorial5Module))
    }

    val dm: DataManager get() = GlobalContext.get().koin.get()

    fun start() {
        LocalServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val app = SHApplication.instance
        App.context = app
        if (GlobalContext.getOrNull() == null) startKoin { androidContext(app) }
        injectDataModule()
        tutorialModules
        if (FirebaseApp.getApps(app).isEmpty()) {
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = ComponentDiscoveryService::class.java.name
                metaData = Bundle().apply {
                    // as the merged manifest would list them: a stored user is reported to Crashlytics
                    listOf(
                        "FirebaseCommonKtxRegistrar", "ktx.FirebaseCommonLegacyRegistrar", "crashlytics.CrashlyticsRegistrar",
                        "datatransport.TransportRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar"
                    ).forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
                }
            })
            if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("A" + "0".repeat(38)).build())
        }
        App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
        // another area's tests may have started the router in this sandbox already
        val subscriptions = GachaRouter::class.java.getDeclaredField("disposable\$delegate")
            .apply { isAccessible = true }.get(GachaRouter) as Lazy<*>
        if ((subscriptions.value as CompositeDisposable).size() == 0) GachaRouter.start()
        dm.pref.clear()
    }

    /**
     * An activity with the app's four frames and [screen] opened through the router.
     */
    fun open(screen: GachaScreen): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.raltevo.gacha.R.style.AppTheme)
        val activity = controller.setup().get()
        val frames = List(5) { FrameLayout(activity).apply { id = View.generateViewId() } }
        activity.setContentView(LinearLayout(activity).apply { frames.forEach { addView(it) } })
        App.toolbar = frames[0].id
        App.mainFrameWithTopBar = frames[1].id
        App.mainFrameWithBottomBar = frames[2].id
        App.mainFrameWithBars = frames[3].id
        App.mainFrameFull = frames[4].id
        GachaScreen.screensFactory = {
            when (it) {
                is SettingsScreen -> SettingsFragment.newInstance()
                is ProfileScreen -> ProfileFragment.newInstance()
                is MyOrdersScreen -> MyOrdersFragment.newInstance(deepLinkingOrderId = it.deepLinkingOrderId)
                is AccountScreen -> AccountFragment()
                is CustomerServiceScreen -> CustomerServiceFragment()
                is WebScreen -> WebFragment.newInstance(it.url)
                is InviteFriendScreen -> InviteFriendFragment()
                else -> OtherScreenFrag(it)
            }
        }
        activity.navigateTo(screen)
        idleUntil { top(activity) != null }
        return activity
    }

    /**
     * The fragment the router showed last.
     */
    fun top(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    /**
     * Runs the main looper, letting background work (HTTP) finish, until [done].
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The storefront login the app does: the token, stored. */
    fun login(email: String = DEMO, password: String = PASSWORD) = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, password))
    }

    /** A new storefront account (a unique email), logged in. */
    fun newAccount(): String {
        val email = "s${UUID.randomUUID().toString().take(12)}@test.example"
        runBlocking { dm.shopifyAuthRepo.register(RegisterRequest(email, "Sam", "Setter", PASSWORD)) }
        login(email)
        return email
    }

    const val DEMO = "demo@gacha.example"
    const val PASSWORD = "password1"
}
