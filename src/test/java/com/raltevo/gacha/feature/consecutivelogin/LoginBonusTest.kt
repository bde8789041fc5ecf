/*
 * Runs the login bonus flow against the test server. One play is made directly through the game
 * repository, which leaves an unclaimed bonus on the refreshed user. The feature flag is then
 * switched on through remote config defaults. Finally, the pick screen's bonus button opens the
 * stamp dialog, which claims the bonus and updates both balances.
 */
package com.raltevo.gacha.feature.consecutivelogin

import android.view.View
import android.widget.ImageView
import com.raltevo.gacha.feature.pickgame.GamesTestHost
import com.raltevo.gacha.feature.pickgame.GamesTestHost.refreshUser
import com.raltevo.gacha.feature.pickgame.GamesTestHost.serverBalance
import com.raltevo.gacha.feature.pickgame.GamesTestHost.top
import com.raltevo.gacha.feature.pickgame.PickGameFragment
import gacha.common.core.util.App
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.feature.game.pickgame.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.media.MediaPlayer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** J6: the first play of a day earns a login bonus; the bonus screen stamps the day and claims it. */
@RunWith(RobolectricTestRunner::class)
class LoginBonusTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Test
    fun aPlayedDayIsStampedAndItsBonusClaimed() {
        val dm = GamesTestHost.newPlayer()
        runBlocking { dm.gameRepo.play("1") }
        dm.refreshUser()
        // The play happened on the server only, so the stored user learns of the bonus only after
        // refreshUser reloads the customer.
        assertEquals(1, dm.pref.user!!.unclaimedPlayBonuses!!.size)
        App.firebaseRemoteConfig.setDefaultsAsync(mapOf("feature_consecutive_login" to true))
        // setDefaultsAsync completes later, so the looper runs until the flag reads true before
        // the pick screen is opened.
        GamesTestHost.idleUntil { App.firebaseRemoteConfig.getBoolean("feature_consecutive_login") }

        val activity = GamesTestHost.activity()
        activity.navigateTo(PickGameScreen())
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PickGameFragment } }
        val pick = activity.top<PickGameFragment>().requireView()
        assertEquals(View.VISIBLE, pick.findViewById<View>(R.id.unclaimedBonusMarkImageView).visibility)
        pick.findViewById<View>(R.id.loginBonusImageView).performClick()

        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is LoginBonusDialog } }
        // Claiming clears the pending list to null, not to an empty list, so the wait checks for
        // null.
        GamesTestHost.idleUntil { dm.pref.user!!.unclaimedPlayBonuses == null }
        val stamps = activity.top<LoginBonusDialog>().requireView()
        GamesTestHost.idleUntil { stamps.findViewById<ImageView>(R.id.bonus1ImageView).alpha == 1f }
        // One played day fills only the first stamp; the second stays fully transparent.
        assertEquals(0f, stamps.findViewById<ImageView>(R.id.bonus2ImageView).alpha)
        // A new player holds 100, and the play of game 1 costs 10, leaving 90; so 95 means the
        // claim credited 5. The server must agree with the stored user.
        assertEquals(95, dm.pref.user!!.tokenBalance)
        assertEquals(95, dm.serverBalance())

        // closing the screen releases its stamp sound
        val bonus = activity.top<LoginBonusDialog>()
        stamps.findViewById<View>(R.id.exitButton).performClick()
        GamesTestHost.idleUntil { bonus.isDetached || !bonus.isAdded }
        @Suppress("UNCHECKED_CAST")
        val player = (LoginBonusDialog::class.java.getDeclaredField("bonusPlayer\$delegate").apply { isAccessible = true }.get(bonus) as Lazy<MediaPlayer>).value
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }
}
