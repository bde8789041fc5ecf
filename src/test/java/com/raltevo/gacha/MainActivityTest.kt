/*
 * Drives the main activity end to end under Robolectric with the app's Koin graph. It checks that
 * a guest meets the sign-up wall, a signed-in user starts at home, the toolbar opens its screens,
 * a push link opens its screen, and music follows the account volume. Each test resets the test
 * app first and finishes its activities after. Signing in stores a token from the auth repository
 * in preferences before the activity starts, and the tests expect the start screen to differ with
 * it.
 */
package com.raltevo.gacha

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltevo.gacha.settings.SettingsFragment
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.presentation.ui.dialog.mascot.MascotDialog
import gacha.feature.home.HomeViewPagerFragment
import gacha.feature.shop.ShopFrag
import gacha.feature.cart.CartFrag
import gacha.feature.favorite.FavoritesFrag
import kotlinx.coroutines.runBlocking
import gacha.common.presentation.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun finishActivities() = TestApp.finish()

    /**
     * Looked up from Koin on each use rather than held, so it reads whatever graph is current.
     */
    private val dm get() = KoinJavaComponent.get(DataManager::class.java)

    @Before
    fun setUp() = TestApp.reset()

    private fun logIn() = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest("demo@gacha.example", "password1"))
    }

    private fun start(intent: Intent? = null): MainActivity = TestApp.open(intent = intent).also { settle() }

    /**
     * Thirty rounds of 50 ms real sleep plus 50 ms of looper time let background work finish and
     * posted main-thread work run, about 1.5 s of each.
     */
    private fun settle() = repeat(30) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private inline fun <reified F : Fragment> MainActivity.shows() =
        supportFragmentManager.fragments.any { it is F && it.isVisible }

    @Test
    fun guestStartsInTheShopAndMeetsTheSignUpWallOnPlay() {
        val activity = start()
        assertTrue(activity.shows<ShopFrag>())

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_play
        settle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is MascotDialog })
        // The tab switch is refused for a guest, so the shop stays selected.
        assertEquals(R.id.action_shop, activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }

    @Test
    fun loggedInUserStartsAtHomeWithBalancesInTheToolbar() {
        logIn()
        val activity = start()
        assertTrue(activity.shows<HomeViewPagerFragment>())
        // The diamond count shown for the signed-in demo account is 500.
        assertEquals("500", activity.findViewById<android.widget.TextView>(R.id.tvDiamonds).text.toString())
    }

    @Test
    fun toolbarOpensTheCartTheFavoritesAndTheSearch() {
        logIn()
        val activity = start()
        activity.findViewById<android.view.View>(R.id.ivCart).performClick()
        TestApp.idleUntil { TestApp.top(activity) is CartFrag }
        activity.findViewById<android.view.View>(R.id.ivFavorite).performClick()
        TestApp.idleUntil { TestApp.top(activity) is FavoritesFrag }
        activity.findViewById<android.view.View>(R.id.ivSearch).performClick()
        // Matched by simple class name.
        TestApp.idleUntil { TestApp.top(activity)?.javaClass?.simpleName == "SearchFragment" }
    }

    @Test
    fun pushLinkOpensItsScreen() {
        logIn()
        // The push payload is JSON whose l field holds an in-app link.
        val intent = Intent().putExtra("PUSH_RECEIVE_EVENT", """{"l":"gacha://settings"}""")
        assertTrue(start(intent).shows<SettingsFragment>())
    }

    @Test
    fun musicPlaysOnThePlayTabAtTheAccountVolume() {
        logIn()
        dm.pref.musicVolume = 90
        val activity = start()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_play
        settle()
        val player = shadowOf(activity.mediaPlayer)
        assertTrue(activity.mediaPlayer.isPlaying)
        // An account volume of 90 is expected to give a left player volume of 0.5, within 0.01.
        assertEquals(0.5f, player.leftVolume, 0.01f)
    }
}
