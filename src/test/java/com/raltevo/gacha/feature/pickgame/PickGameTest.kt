/*
 * Checks the pick screen and the game details it leads to, using the server's three games. It
 * covers filtering, the list/grid switch, and which screen or dialog a tap opens for an unlocked
 * game, a game locked by diamonds spent, a game locked by a ticket, or a short balance. It also
 * checks how odds become percents, that a deep link opens its game once, and what survives
 * recreation. openPickGame and tapGame share the route to a loaded list, polling the looper
 * because the server answers on other threads.
 */
package com.raltevo.gacha.feature.pickgame

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.gacha.feature.pickgame.GamesTestHost.top
import com.raltevo.gacha.feature.pickgame.di.injectFeature
import gacha.common.data.model.Game
import gacha.common.data.model.Odd
import gacha.common.presentation.navigation.GameDetailsScreen
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.dialog.pickgame.NoEnoughDiamondsDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameMachineDialog
import gacha.feature.game.pickgame.R
import org.junit.Assert.assertEquals
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.robolectric.Robolectric
import org.junit.Assert.assertNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J3: the games from the server, filtered, in a carousel or a grid; a tap opens what the game allows. */
@RunWith(RobolectricTestRunner::class)
class PickGameTest {

    @After
    fun finishActivities() = TestApp.finish()

    /**
     * Returns only once the view model's full list has loaded, so callers can count or tap without
     * racing the server.
     */
    private fun openPickGame(): Pair<FragmentActivity, PickGameFragment> {
        val activity = GamesTestHost.activity()
        activity.navigateTo(PickGameScreen())
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is PickGameFragment } }
        val pick = activity.top<PickGameFragment>()
        GamesTestHost.idleUntil { pick.vm.result.all.value != null }
        return activity to pick
    }

    /**
     * Counts the adapter's items rather than laid-out children, so filtered counts include rows
     * off screen.
     */
    private fun PickGameFragment.listed() =
        requireView().findViewById<RecyclerView>(R.id.csvGamesList).adapter!!.itemCount

    /** Shows the grid and taps the game with this title. */
    private fun PickGameFragment.tapGame(title: String) {
        val view = requireView()
        if (view.findViewById<View>(R.id.nsvGrid).visibility != View.VISIBLE) view.findViewById<View>(R.id.tbListGrid).performClick()
        val grid = view.findViewById<RecyclerView>(R.id.rvGridGames)
        // Searches only laid-out children and is rerun on every poll, because the grid binds its
        // cells some time after being shown.
        fun cell() = (0 until grid.childCount).map { grid.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvGameName).text == title }
        GamesTestHost.idleUntil { cell() != null }
        cell()!!.performClick()
    }

    @Test
    fun theServersGamesAreListedFilteredAndShownAsAGrid() {
        GamesTestHost.newPlayer()
        val (_, pick) = openPickGame()
        val view = pick.requireView()
        // Three games arrive; the Locked filter leaves two and the Unlocked filter one, so Lucky
        // Claw is the only unlocked game.
        assertEquals(3, pick.listed())

        view.findViewById<View>(R.id.tvLocked).performClick()
        GamesTestHost.idleUntil { pick.listed() == 2 }
        view.findViewById<View>(R.id.tvUnlocked).performClick()
        GamesTestHost.idleUntil { pick.listed() == 1 }

        view.findViewById<View>(R.id.tbListGrid).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.nsvGrid).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.clList).visibility)
    }

    @Test
    fun eachGameOpensWhatItAllows() {
        val dm = GamesTestHost.newPlayer()
        val (activity, pick) = openPickGame()

        pick.tapGame("Lucky Claw")
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameDetailsFragment } }
        assertEquals("Lucky Claw", activity.top<GameDetailsFragment>().requireView().findViewById<TextView>(R.id.tvGameName).text)

        // Locked by diamonds spent (no ticket): the machine dialog; locked by a ticket: its price and dates.
        pick.tapGame("Moon Machine")
        GamesTestHost.idleUntil { pick.childFragmentManager.fragments.any { it is LockedGameMachineDialog } }
        pick.tapGame("Star Catcher")
        GamesTestHost.idleUntil { pick.childFragmentManager.fragments.any { it is LockedGameDialog } }
        // single() fails if a second ticket dialog was stacked, so each tap must open exactly one
        // dialog.
        val ticket = pick.childFragmentManager.fragments.filterIsInstance<LockedGameDialog>().single()
        assertEquals(listOf("01/01", "12/31", "50"), listOf(ticket.gameStartDate, ticket.gameEndDate, ticket.gameDiamondValue))

        // Dropping the stored balance to 5, below Lucky Claw's cost of 10, turns the same tap into
        // the not-enough-diamonds dialog. Reassigning pref.user stores the change.
        dm.pref.user = dm.pref.user!!.apply { tokenBalance = 5 }
        pick.tapGame("Lucky Claw")
        GamesTestHost.idleUntil { pick.childFragmentManager.fragments.any { it is NoEnoughDiamondsDialog } }
    }

    @Test
    fun oddsAreWholePercentsThatAddUpToAHundred() {
        GamesTestHost.newPlayer()
        injectFeature() // as the pick screen, the only way to a game's details, does
        val activity = GamesTestHost.activity()
        // The third values sum to 10000, giving exact shares of 33.5, 33.5 and 33. Rounding each
        // half up would total 101, so whole percents adding to 100 need one share rounded
        // differently, giving 33, 33, 34. The fourth values 1.0 to 3.0 are the multipliers checked
        // below.
        val odds = listOf(3350.0, 3350.0, 3300.0).mapIndexed { i, w -> Odd(i, 1, w, i + 1.0) }
        val game = Game(9, 10, "Odd Machine", null, true, 1, listOf(), odds, true)
        activity.navigateTo(GameDetailsScreen(game = game, clickListeners = object : GameDetailsFragment.ClickListeners {
            override fun clickPay(game: Game) {}
            override fun showNoTokenEnough() {}
        }))
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameDetailsFragment } }
        activity.top<GameDetailsFragment>().requireView().findViewById<View>(R.id.imgInfo).performClick()
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameInfoEarningsDialog } }
        val rows = activity.top<GameInfoEarningsDialog>().requireView().findViewById<RecyclerView>(R.id.rvOdds)
        GamesTestHost.idleUntil { rows.childCount == 3 }
        // The percents are compared sorted because the rows are ordered by multiplier, not by
        // percent.
        val percents = (0 until 3).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvOdd).text.toString().toInt() }
        assertEquals(100, percents.sum())
        assertEquals(listOf(33, 33, 34), percents.sorted())
        // The biggest multiplier first
        assertEquals(listOf("x3.0", "x2.0", "x1.0"), (0 until 3).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvMultiply).text.toString() })
    }

    @Test
    fun aDeepLinkedGameOpensOnceNotOnEveryListReload() {
        GamesTestHost.newPlayer()
        val activity = GamesTestHost.activity()
        activity.navigateTo(PickGameScreen(deepLinkingGameId = "1"))
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.any { it is GameDetailsFragment } }
        activity.onBackPressed()
        GamesTestHost.idleUntil { activity.supportFragmentManager.fragments.none { it is GameDetailsFragment } }

        val pick = activity.top<PickGameFragment>()
        var lists = 0
        // observeForever delivers the already loaded list at once, so a count of two means at
        // least one reload followed the gameListChanged signal.
        pick.vm.result.all.observeForever { lists++ }
        pick.vm.dm.pref.gameListChanged.value = true
        GamesTestHost.idleUntil { lists >= 2 }
        // The extra 500 ms give a late deep-link navigation time to appear before the details
        // screens are counted.
        GamesTestHost.idle(500)
        assertEquals(0, activity.supportFragmentManager.fragments.count { it is GameDetailsFragment })
    }

    @Test
    fun theGameScreensTheSystemRecreatesKeepTheirGameOrGoBack() {
        GamesTestHost.newPlayer()
        injectFeature()
        // A bare FragmentActivity with the app theme is tracked so that TestApp.finish closes it.
        // It lets fragments be added directly and the host be recreated as the system would.
        val controller = TestApp.track(Robolectric.buildActivity(FragmentActivity::class.java)
            .apply { get().setTheme(com.raltevo.gacha.R.style.AppTheme) }).setup()
        val fm = { controller.get().supportFragmentManager }
        val game = Game(9, 10, "Odd Machine", null, true, 1, listOf(), listOf(Odd(0, 1, 100.0, 2.0)), true)
        fm().beginTransaction().add(android.R.id.content, GameDetailsFragment.newInstance(game, object : GameDetailsFragment.ClickListeners {
            override fun clickPay(game: Game) {}
            override fun showNoTokenEnough() {}
        }), "details").addToBackStack("details").commit()
        GameInfoEarningsDialog.newInstance(game).show(fm(), GameInfoEarningsDialog.TAG)
        // Idling commits the add and show transactions, so both fragments are in the state that
        // recreate restores.
        GamesTestHost.idle(100)

        controller.recreate()
        GamesTestHost.idle(500)
        // the odds still show the game's play cost; the details, their listeners gone, went back
        val odds = fm().findFragmentByTag(GameInfoEarningsDialog.TAG) as GameInfoEarningsDialog
        assertEquals("10", odds.requireView().findViewById<TextView>(R.id.tvDiamondsCount).text.toString())
        // The details screen cannot get its click listeners back, so after recreation it must be
        // gone. Meanwhile the odds dialog still shows the cost of 10 from the game it was created
        // with.
        assertNull(fm().findFragmentByTag("details"))
    }
}
