/*
 * Shows each dialog and bottom sheet in a Robolectric FragmentActivity and drives it as a user
 * would: read its texts, click a view, then idle the main looper so the click's callback and the
 * dismissal have run before asserting. Callbacks append to events, so a test sees both which
 * callbacks ran and in what order. RefreshDialog and RefreshSheet give the two base classes a
 * layout of their own for the swipe-to-refresh test. Two tests recreate the activity to see what
 * survives, and two read a private billingClient by reflection to see the billing connection open
 * and close.
 */
package gacha.common.presentation

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import gacha.common.core.util.App
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient
import gacha.common.presentation.feature.lockedaccount.LockedAccountDialog
import gacha.common.presentation.feature.offline.NoInternetConnectionDialog
import gacha.common.presentation.ui.dialog.checkout.CheckoutSuccessDialog
import gacha.common.presentation.ui.dialog.checkout.SuccessDialog
import gacha.common.presentation.ui.dialog.empty.EmptyDialog
import gacha.common.presentation.ui.dialog.mascot.MascotDialogBuilder
import gacha.common.presentation.ui.dialog.mascot.showMascotDialog
import gacha.common.presentation.ui.dialog.pickgame.NoEnoughDialogViewModel
import gacha.common.presentation.ui.dialog.pickgame.NoEnoughDiamondsDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameDialog
import gacha.common.presentation.ui.dialog.pickgame.lockedgame.LockedGameMachineDialog
import gacha.common.presentation.ui.frag.BaseBottomSheetFragment
import gacha.common.presentation.ui.frag.BaseDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A dialog and a sheet whose own layout is a swipe-refresh layout. */
class RefreshDialog : BaseDialogFragment<NoEnoughDialogViewModel>() {
    /**
     * No layout resource is inflated, because onCreateView below builds the view, so the layout id
     * stays 0.
     */
    override var layoutId = 0
    override val vm = NoEnoughDialogViewModel(TestApp.dataManager())
    /**
     * Matches the id given to the SwipeRefreshLayout in onCreateView, so the base class can find
     * the refresh layout in this fragment's own view.
     */
    override var swipeRefreshLayoutId = R.id.swipeRefresh
    var refreshed = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SwipeRefreshLayout(inflater.context).apply { id = R.id.swipeRefresh }
    /**
     * Records the call so the test can tell the refresh reached this fragment.
     */
    override fun onSwipeRefresh() { refreshed = true }
}

/**
 * Same as RefreshDialog, on the bottom-sheet base class.
 */
class RefreshSheet : BaseBottomSheetFragment<NoEnoughDialogViewModel>() {
    override var layoutId = 0
    override val vm = NoEnoughDialogViewModel(TestApp.dataManager())
    override var swipeRefreshLayoutId = R.id.swipeRefresh
    var refreshed = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        SwipeRefreshLayout(inflater.context).apply { id = R.id.swipeRefresh }
    override fun onSwipeRefresh() { refreshed = true }
}

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity and an empty
     * events list.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val events = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> DialogFragment.view(id: Int): T = requireView().findViewById(id)

    private fun DialogFragment.text(id: Int) = view<TextView>(id).text.toString()

    private fun DialogFragment.tap(id: Int) {
        view<View>(id).performClick()
        // Without this idle, a dismissal posted by the click would not yet have run when the
        // caller checks isShown.
        idle()
    }

    /**
     * True only while the fragment is attached and its dialog is on screen; after a dismissal
     * either part can be false.
     */
    private val DialogFragment.isShown get() = isAdded && dialog?.isShowing == true

    @Test
    fun successDialogRunsItsActionThenCloses() {
        val dialog = SuccessDialog.newInstance {
            description = "We sent you a link"
            actionText = R.string.locked_account_ok
            onAction = { events += "action" }
        }
        dialog.show(activity)
        idle()
        assertEquals("We sent you a link", dialog.text(R.id.dialogSuccessTextViewDescription))

        // The action is expected to run once, and the same tap closes the dialog.
        dialog.tap(R.id.dialogSuccessButtonAction)
        assertEquals(listOf("action"), events)
        assertFalse(dialog.isShown)
    }

    @Test
    fun checkoutSuccessDialogHasNoActionButtonAndItsCloseLinkCloses() {
        val dialog = CheckoutSuccessDialog.newInstance {
            description = "Order placed"
            closeAction = { events += "close" }
        }
        dialog.show(activity)
        idle()
        // This dialog hides the action button, so closing goes through the close text instead.
        assertEquals(View.GONE, dialog.view<View>(R.id.dialogSuccessButtonAction).visibility)

        dialog.tap(R.id.dialogSuccessTextViewClose)
        assertEquals(listOf("close"), events)
        assertFalse(dialog.isShown)
    }

    @Test
    fun emptyDialogActionDoesNotCountAsDismissing() {
        val dialog = EmptyDialog.newInstance {
            description = R.string.no_internet_connection
            actionText = R.string.locked_account_ok
            onAction = { events += "action" }
            onDismissAction = { events += "dismissed" }
        }
        dialog.show(activity.supportFragmentManager)
        idle()

        dialog.tap(R.id.btnAction)
        // Only the action ran: onDismissAction is expected not to fire when the action closes the
        // dialog.
        assertEquals(listOf("action"), events)
        assertFalse(dialog.isShown)
    }

    @Test
    fun mascotDialogSignsUpThroughItsButton() {
        showMascotDialog(activity.supportFragmentManager) {
            setType(MascotDialogBuilder.Type.SETTINGS)
            setMessage(R.string.settings_sign_up_prompt)
            onPositiveClick { events += "sign up" }
        }
        idle()
        // showMascotDialog returns nothing, so the dialog is taken as the only fragment in the
        // manager.
        val dialog = activity.supportFragmentManager.fragments.single() as DialogFragment
        assertEquals(activity.getString(R.string.settings_sign_up_prompt), dialog.text(R.id.authTextMessage))
        assertEquals(activity.getString(R.string.settings_sign_up), dialog.text(R.id.btnRegister))

        dialog.tap(R.id.btnRegister)
        assertEquals(listOf("sign up"), events)
        assertFalse(dialog.isShown)
    }

    @Test
    fun lockedMachineDialogCountsThePlaysLeft() {
        val dialog = LockedGameMachineDialog.newInstance(
            gameAccentColor = "#FF7A00", gameTitle = "Bears", gameImage = null, gameDiamondValue = "50",
            gameDiamondsRequired = "1500", tokenSpent = "300"
        )
        dialog.show(activity.supportFragmentManager, "locked")
        idle()
        // 300 spent of 1500 required, shown with a thousands separator after three leading spaces;
        // the diamond value of 50 is not part of this text.
        assertEquals("   300 / 1,500 played", dialog.text(R.id.btnPlayToUnlock))

        dialog.tap(R.id.btnPlayToUnlock)
        assertFalse(dialog.isShown)
    }

    @Test
    fun lockedAccountDialogIsShownOnceAndClosesOnOk() {
        val vm = NoEnoughDialogViewModel(TestApp.dataManager())
        val dialog = LockedAccountDialog.newInstance(vm)
        dialog.show(activity, "LockedAccountDialog")
        // The second show with the same tag is expected to add nothing, leaving one fragment.
        dialog.show(activity, "LockedAccountDialog")
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.size)

        dialog.tap(R.id.btnLockedAccountOk)
        assertFalse(dialog.isShown)
    }

    @Test
    fun closingTheOfflineNoticeStopsFurtherNotices() {
        val dm = TestApp.dataManager()
        // Set to true first, so reading false after closing shows that the exit button cleared it.
        dm.pref.showOfflineDialog = true
        val dialog = NoInternetConnectionDialog.newInstance(dm)
        dialog.show(activity.supportFragmentManager, "offline")
        idle()

        dialog.tap(R.id.iv_exit)
        assertFalse(dm.pref.showOfflineDialog)
        assertFalse(dialog.isShown)
    }

    @Test
    fun notEnoughDiamondsOffersNoPurchaseWithoutAShortcutSku() {
        TestApp.dataManager()
        // Empty defaults leave no purchase_shortcut_sku. The dialog is shown only after the task
        // completes, so it reads that state.
        val noDefaults = App.firebaseRemoteConfig.setDefaultsAsync(emptyMap<String, Any>())
        TestApp.idleUntil { noDefaults.isComplete }
        val dialog = NoEnoughDiamondsDialog.newInstance {
            title = "Not enough diamonds"
            description = "You need 20 more"
            positive = false
            closeAction = { events += "close" }
        }
        dialog.show(activity.supportFragmentManager, "diamonds")
        idle()
        assertEquals("You need 20 more", dialog.text(R.id.dialogSuccessTextViewDescription))
        // With no shortcut SKU the purchase button is expected to be hidden.
        assertEquals(View.GONE, dialog.view<View>(R.id.purchase_Action).visibility)

        dialog.tap(R.id.iv_exit)
        assertEquals(listOf("close"), events)
        assertFalse(dialog.isShown)
    }

    @Test
    fun lockedGameDialogOffersTheTicketOfTheGame() {
        TestApp.dataManager()
        // No ticket SKU: the dialog then asks the shop for no product
        val dialog = LockedGameDialog.newInstance(
            gameTicketSku = null, gameAccentColor = "#1FB5B0", gameTitle = "Bears", gameImage = null,
            gameStartDate = "Dec 1", gameEndDate = "Dec 24", gameDiamondValue = "500", gamePrice = "$0.99"
        )
        dialog.show(activity.supportFragmentManager, "lockedGame")
        idle()
        assertEquals(activity.getString(R.string._1_black_friday_ticket, "Bears"), dialog.text(R.id.btnPay))
        assertEquals(activity.getString(R.string.start_end_date, "Dec 1", "Dec 24"), dialog.text(R.id.tv_start_end_date))

        // billingClient is private, so reflection reads it; the dialog is expected to be connected
        // while it is shown.
        val billing = LockedGameDialog::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.get(dialog) as BillingClient
        assertTrue(billing.isReady)

        dialog.tap(R.id.iv_exit)
        assertFalse(dialog.isShown)
        // Closing the dialog is expected to end the billing connection.
        assertFalse(billing.isReady)
    }

    @Test
    fun notEnoughDiamondsEndsTheBillingConnectionOfAPurchaseTapWhenClosed() {
        TestApp.dataManager()
        // This time a shortcut SKU is set, so the purchase button is shown and tapping it opens
        // the billing connection checked below.
        val sku = App.firebaseRemoteConfig.setDefaultsAsync(mapOf<String, Any>("purchase_shortcut_sku" to "diamonds_100"))
        TestApp.idleUntil { sku.isComplete }
        val dialog = NoEnoughDiamondsDialog.newInstance { positive = false }
        dialog.show(activity.supportFragmentManager, "diamonds")
        idle()
        dialog.tap(R.id.purchase_Action)
        val billing = NoEnoughDiamondsDialog::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.get(dialog) as BillingClient
        assertTrue(billing.isReady)

        dialog.tap(R.id.iv_exit)
        assertFalse(billing.isReady)
    }

    @Test
    fun swipeRefreshReachesADialogAndASheetThroughTheirOwnLayout() {
        val dialog = RefreshDialog()
        val sheet = RefreshSheet()
        dialog.show(activity.supportFragmentManager, "refreshDialog")
        sheet.show(activity.supportFragmentManager, "refreshSheet")
        idle()
        // mListener is the private refresh listener of SwipeRefreshLayout. Calling it directly
        // triggers a refresh with no pull gesture, and each view read here is the fragment's own
        // layout from onCreateView.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(dialog.requireView()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        (listener.get(sheet.requireView()) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(dialog.refreshed)
        assertTrue(sheet.refreshed)
    }

    @Test
    fun recreatedDialogsKeepTheirValuesOrCloseWithoutTheirCallbacks() {
        // This test needs a controller of its own because recreate replaces the activity; fm is a
        // lambda so each call reads the current activity's fragment manager.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fm = { controller.get().supportFragmentManager }
        LockedGameMachineDialog.newInstance(
            gameAccentColor = "#FF7A00", gameTitle = "Bears", gameImage = null, gameDiamondValue = "50",
            gameDiamondsRequired = "1500", tokenSpent = "300"
        ).show(fm(), "locked")
        EmptyDialog.newInstance {
            description = R.string.no_internet_connection
            actionText = R.string.locked_account_ok
            onAction = { events += "action" }
        }.show(fm(), "empty")
        idle()

        controller.recreate()
        idle()
        val machine = fm().findFragmentByTag("locked") as LockedGameMachineDialog
        // After recreation the machine dialog is expected to show the same count it had before.
        assertEquals("   300 / 1,500 played", machine.text(R.id.btnPlayToUnlock))
        // The EmptyDialog, built with an onAction callback, is expected to be gone after
        // recreation.
        assertNull(fm().findFragmentByTag("empty"))
        // Takes the activity this test built through the rest of its lifecycle.
        controller.pause().stop().destroy()
    }
}
