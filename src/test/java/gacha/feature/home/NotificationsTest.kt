/*
 * Robolectric tests of NotificationListDialogFragment shown in a bare activity after
 * HomeTestApp.start: the deep-link broadcast on tapping an item, the list kept through activity
 * recreation, and the empty state. Notifications are built in the test by notification, so the
 * rows come only from the list given to newInstance and no server is used. The link test listens
 * on LocalBroadcastManager for the action anEvent and records the PUSH_RECEIVE_EVENT extra of each
 * broadcast it receives.
 */
package gacha.feature.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import gacha.common.data.model.Notification
import gacha.feature.home.notification.NotificationListDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = HomeTestApp.start()

    /**
     * Passes the title in two positions plus the given type and link, with plain Any() objects in
     * the slots these tests never read; the argument order follows Notification's constructor.
     */
    private fun notification(title: String, type: String?, linkUrl: String?) =
        Notification("2024-01-01", "c1", Any(), title, Any(), false, linkUrl, null, title, type)

    /** H5: a tapped notification with a link sends the deep-link broadcast and closes the list; one without stays. */
    @Test
    fun tappingALinkedNotificationSendsTheDeepLink() {
        val activity = HomeTestApp.activity()
        val links = mutableListOf<String?>()
        // Registered before the dialog opens, so a broadcast sent by the first tap could not be
        // missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                links += intent.getStringExtra("PUSH_RECEIVE_EVENT")
            }
        }, IntentFilter("anEvent"))
        val dialog = NotificationListDialogFragment.newInstance(
            listOf(notification("Plain", null, null), notification("Shipped", "SHIPPING", "gacha://orders/7"))
        )
        dialog.show(activity.supportFragmentManager, null)
        HomeTestApp.idleUntil { dialog.view != null }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.notificatiosns_list)
        HomeTestApp.idleUntil { list.childCount == 2 }
        // The SHIPPING type gives the icon text SH; the first item, which has no type, is not
        // checked.
        assertEquals("SH", list.getChildAt(1).findViewById<android.widget.TextView>(R.id.iv_notification_item).text)

        list.getChildAt(0).performClick()
        // Idles before checking, so a broadcast sent by tapping the item without a link would
        // already be in links.
        HomeTestApp.idleUntil { true }
        assertEquals(emptyList<String>(), links)
        list.getChildAt(1).performClick()
        // A linked item closes the dialog, and the broadcast carries its link unchanged as the
        // extra.
        HomeTestApp.idleUntil { !dialog.isAdded }
        assertEquals(listOf("gacha://orders/7"), links)
    }

    /** The sheet recreated by the system (rotation) still lists its notifications. */
    @Test
    fun recreatedSheetKeepsItsList() {
        val activity = HomeTestApp.activity()
        val sheet = NotificationListDialogFragment.newInstance(listOf(notification("Plain", null, null), notification("Shipped", "SHIPPING", "gacha://orders/7")))
        sheet.show(activity.supportFragmentManager, "notifications")
        HomeTestApp.idleUntil { sheet.view != null }
        // The sheet is found again by its tag, because recreation brings a new activity with its
        // own fragment instance.
        val recreated = TestApp.recreate(activity)
        val dialog = recreated.supportFragmentManager.findFragmentByTag("notifications")!!
        // Two rows after recreation show the notifications were not lost when the system rebuilt
        // the sheet.
        HomeTestApp.idleUntil { dialog.view?.findViewById<RecyclerView>(R.id.notificatiosns_list)?.childCount == 2 }
    }

    @Test
    fun anEmptyListSaysThereAreNoMessages() {
        val activity = HomeTestApp.activity()
        val dialog = NotificationListDialogFragment.newInstance(emptyList())
        dialog.show(activity.supportFragmentManager, null)
        HomeTestApp.idleUntil { dialog.view != null }
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.tv_no_messages).visibility)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.notificatiosns_list).visibility)
        // start clears the stored user and sets the unclaimed bonus count to 0, so with an empty
        // list the collect button must not be shown.
        assertFalse(dialog.requireView().findViewById<View>(R.id.btn_collect).isShown)
    }
}
