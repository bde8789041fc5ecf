package gacha.feature.home

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.raltevo.gacha.R
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.TestApp
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.feature.home.di.injectFeature
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric

/**
 * The app as the manifest starts it, with this area's pages shown on their own: each test signed
 * out, with no stored user or marks, Remote Config's defaults as MainActivity sets them.
 */
object HomeTestApp {
    fun start() {
        TestApp.reset()
        KoinJavaComponent.get(DataManager::class.java).pref.run {
            user = null
            hasUnreadEvents.value = null
            hasUnreadAnnouncments.value = null
            unclaimedNotificationBonusesSize.value = 0
            unreadNotificationsExist.value = false
        }
        App.firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // as HomeFragment does before it opens the notifications
        injectFeature()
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
        val controller = TestApp.track(Robolectric.buildActivity(AppCompatActivity::class.java))
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    /**
     * Runs the main looper, letting background work (remote config, HTTP) finish, until [done].
     */
    fun idleUntil(done: () -> Boolean) = TestApp.idleUntil(done)
}
