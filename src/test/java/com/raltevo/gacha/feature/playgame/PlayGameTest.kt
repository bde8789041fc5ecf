/*
 * Plays games through the UI against the test server and checks balances, the unlock reached at a
 * hundred diamonds spent, and play screens opened directly with a game and a result. playLuckyClaw
 * walks through the pick grid, the details and Play. waitForResult blocks until the result panel
 * shows, which is when the server's answer has reached the screen. The balances assume a new
 * player starts at 100 and each Lucky Claw play costs 10.
 */
package com.raltevo.gacha.feature.playgame

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.gacha.feature.pickgame.GameDetailsFragment
import com.raltevo.gacha.feature.pickgame.GamesTestHost
import com.raltevo.gacha.feature.pickgame.GamesTestHost.refreshUser
import com.raltevo.gacha.feature.pickgame.GamesTestHost.serverBalance
import com.raltevo.gacha.feature.pickgame.GamesTestHost.top
import com.raltevo.gacha.feature.pickgame.PickGameFragment
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.feature.game.playgame.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import gacha.common.data.model.Game
import gacha.common.data.model.GameResponse
import gacha.common.presentation.navigation.PlayGameScreen

/** J4: a play from the game's details spends diamonds and wins points on the server, then shows the result. */
@RunWith(RobolectricTestRunner::class)
class PlayGameTest {

    @After
    fun finishActivities() = TestApp.finish()

    /** Pick game → Lucky Claw's details → Play; returns the play screen once its result panel shows. */
    private fun playLuckyClaw(activity: FragmentActivity): PlayGameFragment {
        activity.navigateTo(PickGameScreen())
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PickGameFragment } }
        val pick = activity.top<PickGameFragment>().requireView()
        pick.findViewById<View>(gacha.feature.game.pickgame.R.id.tbListGrid).performClick()
        val grid = pick.findViewById<RecyclerView>(gacha.feature.game.pickgame.R.id.rvGridGames)
        // Waiting for all three cells keeps the search from missing Lucky Claw before the grid has
        // bound it.
        GamesTestHost.idleUntil { grid.childCount == 3 }
        (0 until 3).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(gacha.feature.game.pickgame.R.id.tvGameName).text == "Lucky Claw" }.performClick()
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameDetailsFragment } }
        activity.top<GameDetailsFragment>().requireView().findViewById<View>(gacha.feature.game.pickgame.R.id.btnPlay).performClick()
        return waitForResult(activity)
    }

    private fun waitForResult(activity: FragmentActivity): PlayGameFragment {
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PlayGameFragment } }
        val play = activity.top<PlayGameFragment>()
        // Finding the fragment is not enough; clWon turns visible only once the play's result is
        // shown.
        GamesTestHost.idleUntil { play.requireView().findViewById<View>(R.id.clWon).visibility == View.VISIBLE }
        return play
    }

    @Test
    fun aPlaySpendsTheCostWinsPointsAndCanBeRepeated() {
        val dm = GamesTestHost.newPlayer()
        val activity = GamesTestHost.activity()
        val play = playLuckyClaw(activity)

        val user = dm.pref.user!!
        // 100 at sign-up minus one play at 10; the stored user and the server must both hold it.
        assertEquals(90, user.tokenBalance)
        assertEquals(90, dm.serverBalance())
        assertEquals(user.pointBalance.toString(), play.requireView().findViewById<TextView>(R.id.tvPoints).text.toString())

        play.requireView().findViewById<View>(R.id.imgExitWonDialog).performClick()
        val again = play.requireView().findViewById<View>(R.id.btnPlayGameAgain)
        assertEquals(View.VISIBLE, again.visibility)
        again.performClick()
        // Play again opens a new PlayGameFragment, so the wait compares by identity before waiting
        // for that one's result.
        GamesTestHost.idleUntil { activity.top<PlayGameFragment>() !== play }
        waitForResult(activity)
        assertEquals(80, dm.pref.user!!.tokenBalance)
    }

    @Test
    fun thePlayThatReachesAHundredDiamondsSpentUnlocksMoonMachine() {
        val dm = GamesTestHost.newPlayer()
        // Nine direct plays of game 1 spend 90, and the tenth, through the UI, brings the total to
        // 100, which unlocks Moon Machine. refreshUser stores the server's user before the screens
        // read it.
        runBlocking { repeat(9) { dm.gameRepo.play("1") } }
        dm.refreshUser()
        val activity = GamesTestHost.activity()
        playLuckyClaw(activity)

        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameUnlockedDialog } }
        // The unlock flags the game list as changed, which is what makes the pick list reload
        // below.
        assertEquals(true, dm.pref.gameListChanged.value)
        activity.top<GameUnlockedDialog>().requireView().findViewById<View>(R.id.gameUnlockedPlay).performClick()
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.none { it is GameUnlockedDialog } }
        // the unlocked game's play screen, at its cost
        GamesTestHost.idleUntil {
            // The view may be null while the new screen is created; the null chain then gives the
            // text "null", so the poll keeps going. 20 is Moon Machine's cost.
            activity.top<PlayGameFragment>().view?.findViewById<TextView>(R.id.tvGameDiamondsCount)?.text.toString() == "20"
        }
        GamesTestHost.idleUntil {
            // After the reload, the list must hold exactly one Moon Machine, marked unlocked for
            // this user.
            activity.top<PickGameFragment>().vm.result.all.value?.single { it.title == "Moon Machine" }?.isUnlockedForUser == true
        }
    }

    /**
     * A machine costing 10, with the given image URLs and no odds, for opening the play screen
     * directly rather than from the list.
     */
    private fun machine(images: List<String>) = Game(9, 10, "Still Machine", null, true, 1, images, null, true)

    @Test
    fun aGameWithoutAnAnimationOrAStillShowsItsPlayScreen() {
        GamesTestHost.newPlayer()
        val activity = GamesTestHost.activity()
        activity.navigateTo(PlayGameScreen(game = machine(listOf("https://cdn.gacha.example/games/still.png")), gameResponse = GameResponse(output = 5)))
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PlayGameFragment && it.view != null } }
        assertEquals("10", activity.top<PlayGameFragment>().requireView().findViewById<TextView>(R.id.tvGameDiamondsCount).text.toString())
    }

    @Test
    fun aGamesSoundPlayerIsReleasedWhenThePlayScreenCloses() {
        GamesTestHost.newPlayer()
        val activity = GamesTestHost.activity()
        val images = (0..4).map { "https://cdn.gacha.example/games/sound$it.png" }
        activity.navigateTo(PlayGameScreen(game = machine(images), gameResponse = GameResponse(output = 5)))
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PlayGameFragment && it.view != null } }
        val play = activity.top<PlayGameFragment>()
        // Going back destroys the screen's view. END is the shadow player's state after release,
        // so the sound player must be released by the time the view is null.
        activity.onBackPressed()
        GamesTestHost.idleUntil { play.view == null }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(play.mediaPlayer).state)
    }
}
