package gacha.common.presentation

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.raltevo.gacha.MainActivity
import gacha.common.data.DataManager
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.job
import java.time.Duration
import localserver.LocalServer
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app as the manifest starts it (GachaApplication: Koin, Firebase, the router, once per sandbox), for the
 * tests: each test's reset, MainActivity with a screen opened through the router, and the main looper run
 * until background work (HTTP) is done.
 */
object TestApp {
    private val opened = mutableListOf<ActivityController<*>>()

    /** Ends the activities this test opened (Robolectric leaves them started, their observers alive). */
    fun finish() {
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
    }

    fun <A : Activity> track(controller: ActivityController<A>) = controller.also { opened += it }

    /** [activity] recreated as the system does on rotation or process restore: fragments rebuilt from saved state. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> recreate(activity: A): A =
        (opened.first { it.get() === activity } as ActivityController<A>).recreate().get().also { idleUntil { true } }
    /** Immediate Rx schedulers, the local server, signed out with empty preferences */
    fun reset() {
        // A fresh router, as a new process has: a request the last test left on the main looper holds the old one.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        @Suppress("UNCHECKED_CAST")
        (GachaRouter::class.java.getDeclaredField("disposable\$delegate").apply { isAccessible = true }
            .get(GachaRouter) as Lazy<CompositeDisposable>).value.clear()
        GachaRouter.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        LocalServer.start()
        startProviders()
        KoinJavaComponent.get(SharedPreferences::class.java).edit().clear().commit()
        setUserLoggedIn(false)
    }

    /** Creates the manifest's content providers, as Android does when the process starts (Robolectric does not). */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** MainActivity as the launcher starts it, then [screen] (when given) opened through the router. */
    fun open(screen: GachaScreen? = null, intent: Intent? = null): MainActivity {
        val controller = track(Robolectric.buildActivity(MainActivity::class.java, intent))
        val activity = controller.setup().get()
        idleUntil { top(activity) != null }
        // The start's own requests (user, metadata, cart) answer first, as they do before a user taps.
        idleUntil { activity.vm.viewModelScope.coroutineContext.job.children.none { it.isActive } }
        if (screen != null) {
            val before = top(activity)
            activity.navigateTo(screen)
            idleUntil { top(activity)?.let { it.tag == screen.tag() && (it !== before || before.tag != screen.tag()) } == true }
        }
        return activity
    }

    /** The screen the router showed last (dialogs aside). */
    fun top(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible && it !is DialogFragment }

    /** The dialog shown last. */
    fun dialog(activity: FragmentActivity): DialogFragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it is DialogFragment } as DialogFragment?

    /** Runs the main looper, letting background work (HTTP, paging) finish, until [done]. */
    fun idleUntil(done: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun dataManager(): DataManager = KoinJavaComponent.get(DataManager::class.java)
}
