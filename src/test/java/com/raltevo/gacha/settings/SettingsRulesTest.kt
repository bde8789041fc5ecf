/*
 * Checks the rules beneath the settings jobs using smaller setups. FilterHost stands in for the
 * orders screen as the dialog's listener, so the arguments Apply hands over can be read back
 * directly. filter() builds a bare themed activity, attaches the host, and shows the dialog in the
 * host's child fragment manager. Every test runs with the default zone set to Tokyo and restored
 * afterwards. The deep-link test and the password tests go through the router as the jobs tests
 * do, and saveProfile fills both password fields, clicks save and returns the fragment for the
 * caller to wait on.
 */
package com.raltevo.gacha.settings

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.raltevo.gacha.settings.SettingsTestApp.dm
import com.raltevo.gacha.settings.SettingsTestApp.idleUntil
import com.raltevo.gacha.settings.SettingsTestApp.open
import com.raltevo.gacha.settings.SettingsTestApp.top
import com.raltevo.gacha.settings.orders.FilterOrdersDialog
import com.raltevo.gacha.settings.orders.MyOrdersFragment
import com.raltevo.gacha.settings.profile.ProfileFragment
import gacha.common.core.util.CalendarHelper
import gacha.common.data.model.LoginRequest
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppPwdFormInput
import gacha.common.presentation.ui.custom.AppPwdInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import com.raltevo.gacha.feature.revieworder.FragmentType
import gacha.feature.auth.options.AuthOptionsFrag
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import gacha.common.core.util.DATE_FORMAT
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A host of the orders filter that records what Apply hands over.
 */
class FilterHost : Fragment(), FilterOrdersDialog.FilterOrdersDialogListener {
    /**
     * Holds start date, end date and filter index from the last Apply; it stays null until Apply
     * is clicked.
     */
    var applied: Triple<String?, String?, Int?>? = null
    override fun onDismissed() {}
    override fun applyFilter(startDate: String?, endDate: String?, filterIndex: Int?) {
        applied = Triple(startDate, endDate, filterIndex)
    }
}

/**
 * The rules the settings jobs rest on: the orders filter's single choice and periods, the deep
 * link to an order, and the profile's password paths.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun start() = SettingsTestApp.start()

    /** A zone ahead of UTC, so that a local time written with the filter's Z shows. */
    @Before
    fun aheadOfUtc() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))

    /**
     * Passing null sends the default zone back to the system's, so the Tokyo zone does not leak
     * into other tests.
     */
    @After
    fun systemZone() = TimeZone.setDefault(null)

    private fun filter(index: Int?): Pair<FilterHost, FilterOrdersDialog> {
        // The theme is set before setup so the activity is created with the app theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .apply { get().setTheme(com.raltevo.gacha.R.style.AppTheme) }.setup().get()
        val host = FilterHost()
        // commitNow attaches the host at once, because reading childFragmentManager from an
        // unattached fragment throws IllegalStateException.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val dialog = FilterOrdersDialog.newInstance(index)
        dialog.show(host.childFragmentManager, FilterOrdersDialog.TAG)
        // The dialog's view is created later, so box() and the Apply click wait for it here.
        idleUntil { dialog.view != null }
        return host to dialog
    }

    private fun FilterOrdersDialog.box(id: Int) = requireView().findViewById<CheckBox>(id)

    @Test
    fun `the orders filter keeps one period and hands its dates over on apply`() {
        // The dialog opens with last year ticked, from the index passed to newInstance.
        val (host, dialog) = filter(FilterOrdersDialog.INDEX_LAST_YEAR)
        assertTrue(dialog.box(R.id.filterLastYear).isChecked)
        dialog.box(R.id.filter30days).performClick()
        // After clicking 30 days and then 90 days, only 90 days stays ticked, so the boxes allow
        // one period at a time.
        dialog.box(R.id.filter90days).performClick()
        assertFalse(dialog.box(R.id.filter30days).isChecked || dialog.box(R.id.filterLastYear).isChecked)
        assertTrue(dialog.box(R.id.filter90days).isChecked)
        dialog.requireView().findViewById<View>(R.id.dialogFilterApply).performClick()
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US)
        val (start, end, index) = host.applied!!
        // Only the first ten characters, the date part, are compared, because the times of day
        // differ from one call to the next.
        assertEquals(CalendarHelper.getPreviousDays(calendar, 90).take(10), start!!.take(10))
        assertEquals(CalendarHelper.getToday(calendar).take(10), end!!.take(10))
        assertEquals(FilterOrdersDialog.INDEX_90_DAYS, index)
        val utc = SimpleDateFormat(DATE_FORMAT, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Tokyo is UTC+9, so an end time written in local time but marked Z would parse 9 hours,
        // or 32,400,000 ms, away from now, far beyond the 60,000 ms allowed.
        assertTrue(Math.abs(utc.parse(end)!!.time - calendar.timeInMillis) < 60_000) // today's end is now in UTC
    }

    @Test
    fun `the orders filter's last year ends with last year, and unticking leaves no filter`() {
        val (host, dialog) = filter(FilterOrdersDialog.INDEX_LAST_YEAR)
        dialog.requireView().findViewById<View>(R.id.dialogFilterApply).performClick()
        val calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.US)
        // Last year hands over exactly the start and end strings that CalendarHelper builds for
        // it.
        assertEquals(Triple(CalendarHelper.getStartOfLastYear(calendar), CalendarHelper.getEndOfLastYear(calendar),
            FilterOrdersDialog.INDEX_LAST_YEAR), host.applied)
        val (again, second) = filter(FilterOrdersDialog.INDEX_THIS_YEAR)
        // Clicking the ticked this-year box unticks it, leaving no period chosen.
        second.box(R.id.filterThisYear).performClick()
        second.requireView().findViewById<View>(R.id.dialogFilterApply).performClick()
        // With nothing ticked, Apply hands over null for all three values.
        assertEquals(Triple(null, null, null), again.applied)
    }

    @Test
    fun `a deep link to an order opens its details`() {
        SettingsTestApp.login()
        // Takes the id of the first order returned with no date bounds, so the test has an order
        // that exists.
        val id = runBlocking { dm.ordersRepo.getOrders(null, null) }.first().node.id.toString()
        // the orders screen opens the order as soon as its list loads, so the wait is for the order alone
        val activity = TestApp.open()
        // Opens the orders screen with the order's id as a deep link.
        activity.navigateTo(MyOrdersScreen(deepLinkingOrderId = id))
        idleUntil { top(activity) is ReviewOrderFragment }
        assertEquals(id, (top(activity) as ReviewOrderFragment).order!!.node.id.toString())
        // back on the list, which shows its orders again, the order is not opened a second time
        activity.onBackPressed()
        idleUntil { top(activity) is MyOrdersFragment }
        (top(activity) as MyOrdersFragment).applyFilter(null, null, null)
        // After the filter reloads the list, the test waits until loading ends.
        idleUntil { (top(activity) as? MyOrdersFragment)?.vm?.toggleLoading?.value == false }
        SettingsTestApp.idleUntil { true }
        // The orders screen is still on top after the reload, so the deep-linked order is not
        // opened again.
        assertTrue(top(activity) is MyOrdersFragment)
    }

    private fun saveProfile(password: String, confirmation: String): ProfileFragment {
        val activity = open(ProfileScreen())
        val profile = top(activity) as ProfileFragment
        profile.requireView().findViewById<AppPwdFormInput>(R.id.fragmentProfilePassword)
            .findViewById<AppPwdInput>(gacha.common.presentation.R.id.etAppPasswordFormInputLayout).setText(password)
        profile.requireView().findViewById<AppPwdInput>(R.id.fragmentProfileConfirmPassword).setText(confirmation)
        // Save is clicked at once; callers choose what to wait for.
        profile.requireView().findViewById<View>(R.id.fragmentProfileSave).performClick()
        return profile
    }

    @Test
    fun `a new password stores the new token the server hands out`() {
        val email = SettingsTestApp.newAccount()
        val old = dm.pref.shopifyToken
        val profile = saveProfile("secret12", "secret12")
        // A successful save detaches the profile.
        idleUntil { !profile.isAdded }
        assertNotEquals(old, dm.pref.shopifyToken)
        // The new token still reads the same customer.
        assertEquals(email, runBlocking { dm.shopifyAuthRepo.customer(dm.pref.shopifyToken) }?.email)
        // Logging in with the new password throws if the server did not take it.
        runBlocking { dm.shopifyAuthRepo.login(LoginRequest(email, "secret12")) }
    }

    @Test
    fun `a password the server refuses, or one without its confirmation, keeps the screen and the token`() {
        SettingsTestApp.newAccount()
        val token = dm.pref.shopifyToken
        val refused = saveProfile("abc", "abc")
        // The server's refusal arrives as an error value on the view model; the test waits for it.
        idleUntil { refused.vm.showError.value != null }
        assertTrue(refused.isAdded)
        // An empty confirmation counts as a mismatch.
        val unconfirmed = saveProfile("secret12", "")
        val error = unconfirmed.requireView().findViewById<TextView>(gacha.common.presentation.R.id.tvErrorAppPasswordFormInputLayout)
        assertEquals(unconfirmed.getString(R.string.authorization_pass_do_not_match), error.text.toString())
        // Neither the refused save nor the unconfirmed one changed the stored token.
        assertEquals(token, dm.pref.shopifyToken)
    }
}
