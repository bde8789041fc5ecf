package gacha.feature.auth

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
import gacha.common.core.util.App
import gacha.common.data.di.injectDataModule
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.ForgotPasswordScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.LoginScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.navigation.v2.isUserLoggedIn
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.feature.auth.login.LoginFrag
import gacha.feature.auth.options.AuthOptionsFrag
import gacha.feature.auth.password.forgot.ForgotPwdFrag
import gacha.feature.auth.register.RegisterFrag
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import localserver.LocalServer
import java.time.Duration

/**
 * The application of these tests: it sets SHApplication.instance, as the app's own will.
 */
class AuthTestApplication : SHApplication()

/**
 * Any screen outside this area (home, shop, review order): an empty page with the screen's name.
 */
class OtherScreenFrag : Fragment(), ScreenWithTopAndBottomBars

/**
 * What the missing Application class and MainActivity will do for these tests: the local server,
 * Koin with the data layer, Firebase Analytics for App, immediate Rx schedulers, and the router with
 * this area's screens in an activity holding the app's frames; each test starts logged out.
 */
object AuthTestApp {

    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        isUserLoggedIn = false
        LocalServer.start()
        if (GlobalContext.getOrNull() != null) return
        val app = SHApplication.instance
        App.context = app
        startKoin { androidContext(app) }
        injectDataModule()
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
                    "com.google.firebase.components.ComponentRegistrar")
            }
        })
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("key").build())
        App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
        GachaRouter.start()
    }

    /**
     * An activity with the app's four frames and [screen] opened through the router; [screens] maps
     * the screens of other areas that a test reaches.
     */
    fun open(screen: GachaScreen, screens: (GachaScreen) -> Fragment? = { null }): AppCompatActivity {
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
            screens(it) ?: when (it) {
                is AuthOptionsScreen -> AuthOptionsFrag.newInstance()
                is LoginScreen -> LoginFrag.newInstance()
                is RegisterScreen -> RegisterFrag.newInstance()
                is ForgotPasswordScreen -> ForgotPwdFrag.newInstance()
                else -> OtherScreenFrag()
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
}
