package gacha.feature.auth

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gacha.common.presentation.TestApp
import gacha.common.presentation.navigation.GachaScreen

/**
 * This area's tests run the app as the manifest starts it: each test signed out, [screen] opened
 * through the router in MainActivity.
 */
object AuthTestApp {

    fun start() = TestApp.reset()

    fun open(screen: GachaScreen): AppCompatActivity = TestApp.open(screen)

    /** The fragment the router showed last. */
    fun top(activity: AppCompatActivity): Fragment? = TestApp.top(activity)

    fun idleUntil(done: () -> Boolean) = TestApp.idleUntil(done)
}
