/*
 * Robolectric tests of the home screens against the local server: the video reward, a refused
 * claim, the notification bell and list, the refresh timer, notification bonuses, and the events
 * and news popup. setUp resets the app and signs in a new account through HomeTestApp.signIn,
 * keeping its DataManager in dm both to drive the app and to read the server. Most tests compare
 * the local balance in dm.pref.userDiamonds with what the customer repository then reports, so
 * each checks both the local copy and the server. Asynchronous work is awaited with
 * HomeTestApp.idleUntil on a condition the test can observe.
 */
package gacha.feature.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.events.NewsEventsPopupDialog
import com.app.events.announcements.AnnouncementDetailsFragment
import com.app.events.announcements.AnnouncementsFragment
import com.app.events.events.EventDetailsFragment
import com.app.events.events.EventsFragment
import com.cunoraz.gifview.library.GifView
import com.raltevo.gacha.core.tapjoy.GachaTapJoy
import gacha.common.data.DataManager
import gacha.feature.home.notification.ClaimDiamondsDialog
import gacha.feature.home.notification.NotificationListDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.app.events.R as EventsR

/**
 * The home jobs against the local server, each with a new account.
 */
@RunWith(RobolectricTestRunner::class)
class HomeServerTest {

    @After
    fun finishActivities() = TestApp.finish()
    /**
     * Set in setUp from HomeTestApp.signIn; it is lateinit, so reading it before setUp throws.
     */
    private lateinit var dm: DataManager

    @Before
    fun setUp() {
        HomeTestApp.start()
        dm = HomeTestApp.signIn()
    }

    /** H2: the ad stand-in plays the video; the reward is claimed and the balance rises; then the next video is offered. */
    @Test
    fun aWatchedVideoEarnsADiamond() {
        val tv = HomeTvEmptyFragment.newInstance()
        val activity = HomeTestApp.show(tv)
        val watch = activity.findViewById<View>(R.id.tv_view)
        // The click waits both for the button to be shown and for the view model to report video
        // ads enabled, so it reaches the enabled path.
        HomeTestApp.idleUntil { watch.isShown && tv.vm.isFeatureVideoAds.value == true }
        // The base is read after sign-in, so one watched video must raise it by exactly one, for
        // example 0 to 1 on a new account.
        val before = dm.pref.userDiamonds.value!!

        watch.performClick()
        HomeTestApp.idleUntil { dm.pref.userDiamonds.value == before + 1 }
        assertEquals("+1", activity.findViewById<TextView>(R.id.rewardLabel).text.toString())
        // The server's tokenBalance must match the raised local value, so the reward is not only
        // shown on screen.
        assertEquals(before + 1, runBlocking { dm.customerRepo.customer().tokenBalance })

        HomeTestApp.idleUntil { !activity.findViewById<View>(R.id.rewardLabel).isShown }
        // Once the reward label hides, the count label shows the earn_free string again, which
        // offers the next video.
        assertEquals(activity.getString(R.string.earn_free), activity.findViewById<TextView>(R.id.tvDiamondsCount).text.toString())
    }

    /** A claim the server refuses leaves the balance as it was and reports the error. */
    @Test
    fun aRefusedVideoClaimKeepsTheBalance() {
        val before = dm.pref.userDiamonds.value
        // The stored storefront token is replaced before the claim, so the server rejects the
        // request made with it.
        dm.pref.shopifyToken = "expired"
        val vm = HomeEmptyViewModel(dm, GachaTapJoy())
        vm.didWatchEnoughAd()
        HomeTestApp.idleUntil { vm.showError.value != null }
        // before may be null; the balance must stay equal to it either way.
        assertEquals(before, dm.pref.userDiamonds.value)
    }

    /** H4, H5: the refresh marks unread notifications on the bell; opening the list reads them all. */
    @Test
    fun theBellMarksUnreadNotificationsAndOpeningReadsThem() {
        val home = HomeFragment.newInstance()
        val activity = HomeTestApp.show(home)
        val mark = activity.findViewById<View>(R.id.ivNotificationsUnread)
        // The unread mark appears only after the home screen's refresh has fetched the new
        // account's notifications.
        HomeTestApp.idleUntil { mark.isShown }

        activity.findViewById<View>(R.id.ivNotifications).performClick()
        HomeTestApp.idleUntil { !mark.isShown }
        // single() fails if the home fragment holds any other child fragment at this point.
        val list = home.childFragmentManager.fragments.single() as NotificationListDialogFragment
        // The list is read from the server after opening, so isRead reflects what opening the list
        // sent.
        val notifications = runBlocking { dm.notificationsRepo.notificationsApi() }!!.data
        // The sheet must show the server's ids in the server's order.
        assertEquals(notifications.map { it.id }, list.itemsList.map { it.id })
        assertTrue(notifications.all { it.isRead })
    }

    /** H4: the minute refresh ends with the home page (its view model cleared). */
    @Test
    fun theRefreshEndsWithTheHomePage() {
        // Timer threads are found by the Timer-N name that java.util.Timer gives its thread; those
        // alive before the page opens are left out.
        val timers = { Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }.toSet() }
        val before = timers()
        val home = HomeFragment.newInstance()
        HomeTestApp.show(home)
        HomeTestApp.idleUntil { home.vm.isFeatureNotification.value == true }
        // single() requires the home page to start exactly one new timer.
        val started = (timers() - before).single()
        TestApp.finish()
        // join waits up to 5000 ms, so a timer that is cancelled but slow to end still passes.
        started.join(5000)
        assertFalse(started.isAlive)
    }

    /** H6: the notification bonuses are claimed from the server, join the balance and the button goes. */
    @Test
    fun collectedNotificationDiamondsJoinTheBalance() {
        val activity = HomeTestApp.activity()
        // Opened with an empty list; the bonus total checked below is taken from the stored user's
        // unclaimedNotificationBonuses, not from the notifications passed in.
        val list = NotificationListDialogFragment.newInstance(emptyList())
        list.show(activity.supportFragmentManager, null)
        HomeTestApp.idleUntil { list.view != null }
        val collect = list.requireView().findViewById<View>(R.id.btn_collect)
        // The sum of the amounts, for example bonuses of 5 and 10 give 15, which the claim dialog
        // must show as plain digits.
        val bonus = dm.pref.user!!.unclaimedNotificationBonuses!!.sumOf { it.amount }
        val before = dm.pref.userDiamonds.value!!

        collect.performClick()
        HomeTestApp.idleUntil { list.childFragmentManager.fragments.isNotEmpty() }
        val claim = list.childFragmentManager.fragments.single() as ClaimDiamondsDialog
        HomeTestApp.idleUntil { claim.view != null }
        val view = claim.requireView()
        assertEquals("$bonus", view.findViewById<TextView>(R.id.total_sum_of_diamonds).text.toString())

        view.findViewById<View>(R.id.btn_claim_Bouns).performClick()
        HomeTestApp.idleUntil { dm.pref.userDiamonds.value == before + bonus }
        // "%,d" groups digits in the default locale: with before 1200 and bonus 15 the label must
        // read 1,215.
        assertEquals("%,d".format(before + bonus), view.findViewById<TextView>(R.id.tvDiamonds_dialog).text.toString())
        assertEquals(0, dm.pref.user!!.unclaimedNotificationBonuses!!.size)
        assertEquals(View.GONE, collect.visibility)
        // Waits for the trail animation to hide before asking the server, so the claim's remaining
        // work has finished.
        HomeTestApp.idleUntil { view.findViewById<View>(R.id.diamond_trail_animation_view).visibility == View.GONE }
        assertEquals(0, runBlocking { dm.customerRepo.customer().unclaimedNotificationBonuses!!.size })
    }

    /** H3, H4: unseen articles mark the TV mascot; the popup's lists show them and the mark goes. */
    @Test
    fun unseenArticlesMarkTheMascotUntilThePopupShowsThem() {
        // Clearing the seen ids makes every article unseen, so both unread marks must turn true.
        dm.pref.lastSeenArticlesIds = emptyList()
        val activity = HomeTestApp.show(HomeViewPagerFragment.newInstance())
        HomeTestApp.idleUntil { dm.pref.hasUnreadEvents.value == true && dm.pref.hasUnreadAnnouncments.value == true }
        val left = activity.findViewById<View>(R.id.left_nav)
        HomeTestApp.idleUntil { left.isShown }
        left.performClick()
        HomeTestApp.idleUntil { activity.findViewById<View>(R.id.imageMascotPopup) != null }
        val mascot = activity.findViewById<GifView>(R.id.imageMascotPopup)
        // While articles are unread the mascot shows leading_mascot_tapped; after both lists are
        // shown it turns to ic_mascot_tv.
        assertEquals(R.drawable.leading_mascot_tapped, mascot.gifResource)

        mascot.performClick()
        // The popup opens on the events list, which clears only the events mark; announcements
        // clear when their tab is opened.
        HomeTestApp.idleUntil { dm.pref.hasUnreadEvents.value == false }
        val popup = activity.supportFragmentManager.findFragmentByTag("NewsEventsPopup") as NewsEventsPopupDialog
        assertFalse(popup.isCancelable)
        popup.requireView().findViewById<View>(EventsR.id.tvTabAnnouncements).performClick()
        HomeTestApp.idleUntil { dm.pref.hasUnreadAnnouncments.value == false }
        assertEquals(R.drawable.ic_mascot_tv, mascot.gifResource)
    }

    /** J19: the events and news lists open their articles' details, and back returns to the list. */
    @Test
    fun eventsAndNewsOpenTheirDetails() {
        val activity = HomeTestApp.activity()
        // Built as the mascot opens it in the previous test: tagged NewsEventsPopup and not
        // cancelable.
        val popup = NewsEventsPopupDialog.newInstance { setCancellable(false) }
        popup.show(activity.supportFragmentManager, "NewsEventsPopup")
        HomeTestApp.idleUntil { popup.view != null }
        // Looks the fragment up in the container again on each call, because the container
        // switches between list and details.
        fun shown() = popup.childFragmentManager.findFragmentById(EventsR.id.newsEventsContainer)!!

        val events = popup.requireView().findViewById<RecyclerView>(EventsR.id.rv_events)
        HomeTestApp.idleUntil { events.childCount > 0 }
        // The test asserts right after each click and back tap without idling, so it expects the
        // container to switch at once.
        events.getChildAt(0).performClick()
        val event = shown() as EventDetailsFragment
        assertTrue(event.requireView().findViewById<TextView>(EventsR.id.tv_desc).text.isNotBlank())
        event.requireView().findViewById<View>(EventsR.id.btn_back).performClick()
        assertTrue(shown() is EventsFragment)

        popup.requireView().findViewById<View>(EventsR.id.tvTabAnnouncements).performClick()
        val news = popup.requireView().findViewById<RecyclerView>(EventsR.id.rv_announcements)
        HomeTestApp.idleUntil { news.childCount > 0 }
        // The title is read from the row before the click so it can be compared with the details
        // screen.
        val title = news.getChildAt(0).findViewById<TextView>(EventsR.id.tv_announcement_title).text.toString()
        news.getChildAt(0).performClick()
        val article = shown() as AnnouncementDetailsFragment
        assertEquals(title, article.requireView().findViewById<TextView>(EventsR.id.tv_title).text.toString())
        assertTrue(article.requireView().findViewById<TextView>(EventsR.id.tv_desc).text.isNotBlank())
        article.requireView().findViewById<View>(EventsR.id.layoutTitleBack).performClick()
        assertTrue(shown() is AnnouncementsFragment)
    }
}
