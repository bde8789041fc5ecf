/*
 * Drives the settings screens end to end under Robolectric. Each test starts from a reset app with
 * the seeded demo account logged in. It opens one screen through the router with open, acts on
 * that screen's views, and then polls with idleUntil until the expected fragment is on top or the
 * data has arrived. Assertions read the results back from dm.pref and, where the screen talks to
 * the server, from the storefront account through dm.shopifyAuthRepo. Tests write the preferences
 * a screen reads before calling open, and the After hook finishes the activities so no screen
 * carries into the next test.
 */
package com.raltevo.gacha.settings

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.gacha.settings.SettingsTestApp.dm
import com.raltevo.gacha.settings.SettingsTestApp.idleUntil
import com.raltevo.gacha.settings.SettingsTestApp.open
import com.raltevo.gacha.settings.SettingsTestApp.top
import com.raltevo.gacha.settings.account.WebFragment
import com.raltevo.gacha.settings.account.customerservice.CustomerServiceFragment
import com.raltevo.gacha.settings.invite_friend.InviteFriendFragment
import com.raltevo.gacha.settings.orders.FilterOrdersDialog
import com.raltevo.gacha.settings.profile.ProfileFragment
import gacha.common.data.model.MetadataResponse
import gacha.common.data.model.User
import gacha.common.presentation.navigation.AccountScreen
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.CustomerServiceScreen
import gacha.common.presentation.navigation.InviteFriendScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.ProfileScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.v2.isUserLoggedIn
import gacha.common.presentation.ui.custom.AppFormInput
import gacha.common.presentation.ui.custom.AppPwdFormInput
import gacha.common.presentation.ui.custom.AppPwdInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import com.raltevo.gacha.feature.revieworder.FragmentType
import gacha.feature.auth.options.AuthOptionsFrag
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The settings jobs (J11, J13–J17) through the screens the router opens, against the local server.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    @After
    fun finishActivities() = TestApp.finish()

    /**
     * SettingsTestApp.start resets the app and then logs in the demo account, so every test begins
     * with a storefront token in dm.pref.
     */
    @Before
    fun start() = SettingsTestApp.start()

    /**
     * Builds a User with a fixed id and fixed numbers in its other slots; only the first name,
     * last name and optional email vary between tests.
     */
    private fun user(name: String?, lastName: String?, email: String? = null) =
        User("u1", null, 10, 0, 20, null, name, lastName, email)

    @Test
    fun `J13 the hub shows the stored name and opens the profile`() {
        // The user is stored before open, so the hub can show the name when the screen is built.
        dm.pref.user = user("Dana", "Demo")
        val activity = open(SettingsScreen())
        // First and last name are expected joined by a single space.
        assertEquals("Dana Demo", activity.findViewById<TextView>(R.id.textViewName).text.toString())
        activity.findViewById<android.view.View>(R.id.layoutProfileContainer).performClick()
        idleUntil { top(activity) is ProfileFragment }
    }

    @Test
    fun `J13 a gallery pick the media store has no row for leaves the avatar as it was`() {
        dm.pref.user = user("Dana", "Demo")
        val activity = open(SettingsScreen())
        val settings = top(activity)!!
        val picked = Uri.parse("content://media/external/images/media/7")
        // The shadow resolver answers a query on the picked URI with a cursor that has the DATA
        // column but no rows, so the path lookup finds nothing.
        shadowOf(activity.contentResolver).setCursor(picked, org.robolectric.fakes.RoboCursor().apply { setColumnNames(listOf(android.provider.MediaStore.Images.Media.DATA)) })
        // Delivers the pick straight to the fragment with request code 102 and RESULT_OK, the way
        // a gallery result comes back.
        settings.onActivityResult(102, Activity.RESULT_OK, Intent().setData(picked))
        // With no row to read, the stored avatar path stays empty, as the reset left it.
        assertEquals("", dm.pref.avatarPath)
    }

    @Test
    fun `J17 sign out clears the account but the video-ad keys and shows the auth options`() {
        // The 100 in this metadata is the value the diamond balance is checked against right after
        // sign-out.
        dm.pref.metadata = MetadataResponse("1", "0.01", "0.01", "100", true)
        // The two video-ad keys are expected to survive sign-out, while the music volume of 80 is
        // expected to be replaced.
        dm.pref.currentVideoIndex = 3
        dm.pref.lastVideoTime = 42L
        dm.pref.musicVolume = 80
        // The global logged-in flag is set so that sign-out has something to clear.
        isUserLoggedIn = true
        val activity = open(SettingsScreen())
        activity.findViewById<android.view.View>(R.id.fragmentSettingsSignOut).performClick()
        // Read at once: a balance request the start sent may still answer afterwards.
        assertEquals(100, dm.pref.userDiamonds.value)
        // Points drop to 0 on sign-out, while diamonds take the metadata value.
        assertEquals(0, dm.pref.userPoints.value)
        idleUntil { top(activity) is AuthOptionsFrag }
        assertFalse(dm.pref.isAuthenticated)
        assertFalse(isUserLoggedIn)
        // Sign-out resets the volume to 25 rather than keeping the 80 set above.
        assertEquals(25, dm.pref.musicVolume)
        assertEquals(3, dm.pref.currentVideoIndex)
        assertEquals(42L, dm.pref.lastVideoTime)
    }

    @Test
    fun `J14 the profile saves new names on the server and in the stored user`() {
        // A fresh account keeps the name change away from the shared demo account that other tests
        // read.
        val email = SettingsTestApp.newAccount()
        dm.pref.user = user("Sam", "Setter", email)
        val activity = open(ProfileScreen())
        val profile = top(activity) as ProfileFragment
        val view = profile.requireView()
        // The form's email field comes from the stored user written just above.
        assertEquals(email, view.findViewById<AppFormInput>(R.id.fragmentProfileEmail).text)
        view.findViewById<AppFormInput>(R.id.fragmentProfileFirstName).setText("Samuel")
        view.findViewById<android.view.View>(R.id.fragmentProfileSave).performClick()
        // A successful save closes the profile, so the test waits until the fragment is removing
        // or detached before reading the results.
        idleUntil { profile.isRemoving || !profile.isAdded }
        assertEquals("Samuel", dm.pref.user?.name)
        // Reading the customer back with the stored token proves the name reached the server, not
        // only the local copy.
        assertEquals("Samuel", runBlocking { dm.shopifyAuthRepo.customer(dm.pref.shopifyToken) }?.firstName)
    }

    @Test
    fun `J14 a confirmation that differs shows the error and saves nothing`() {
        SettingsTestApp.newAccount()
        // A password change hands out a new token, so an unchanged token shows that nothing was
        // sent.
        val token = dm.pref.shopifyToken
        val activity = open(ProfileScreen())
        val view = top(activity)!!.requireView()
        val password = view.findViewById<AppPwdFormInput>(R.id.fragmentProfilePassword)
        // The password field is a compound view, so the text goes into its inner AppPwdInput.
        password.findViewById<AppPwdInput>(gacha.common.presentation.R.id.etAppPasswordFormInputLayout).setText("secret1")
        view.findViewById<AppPwdInput>(R.id.fragmentProfileConfirmPassword).setText("secret2")
        view.findViewById<android.view.View>(R.id.fragmentProfileSave).performClick()
        idleUntil { true }
        // The mismatch error appears on the password field's own error text, not on the
        // confirmation field.
        assertEquals(activity.getString(R.string.authorization_pass_do_not_match),
            password.findViewById<TextView>(gacha.common.presentation.R.id.tvErrorAppPasswordFormInputLayout).text.toString())
        assertTrue(top(activity) is ProfileFragment)
        assertEquals(token, dm.pref.shopifyToken)
    }

    @Test
    fun `J11 my orders lists the orders and opens an order's details`() {
        SettingsTestApp.login()
        val activity = open(MyOrdersScreen())
        val list = activity.findViewById<RecyclerView>(R.id.fragmentMyOrdersList)
        // The test waits for laid-out children as well as adapter items, because the row is
        // searched among the RecyclerView's children.
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        // the seeded shipped order (orders placed by other tests come first)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.listItemMyOrdersInfo).text.toString() == "Shipped" }
        assertEquals("+1 more", row.findViewById<TextView>(R.id.listItemMyOrdersExtras).text.toString())
        assertEquals("Shipped", row.findViewById<TextView>(R.id.listItemMyOrdersInfo).text.toString())
        row.performClick()
        idleUntil { top(activity) is ReviewOrderFragment }
        val screen = top(activity) as ReviewOrderFragment
        // Opening an order from the list puts the details screen in SETTING_ORDER_DETAILS mode.
        assertEquals(FragmentType.SETTING_ORDER_DETAILS, screen.fragmentType)
        // The details screen receives the full order node, down to the tracking info of its first
        // successful fulfillment.
        assertEquals("1Z999AA10123456784", screen.order!!.node.successfulFulfillments.first().trackingInfo.first().number)
    }

    @Test
    fun `J11 the filter narrows the orders to the chosen period and shows its badge`() {
        SettingsTestApp.login()
        val activity = open(MyOrdersScreen())
        val list = activity.findViewById<RecyclerView>(R.id.fragmentMyOrdersList)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        activity.findViewById<android.view.View>(gacha.common.presentation.R.id.layoutTitleOption).performClick()
        // The filter dialog lives in the top fragment's child fragment manager, not the
        // activity's.
        idleUntil { top(activity)!!.childFragmentManager.fragments.any { it is FilterOrdersDialog } }
        val dialog = top(activity)!!.childFragmentManager.fragments.first { it is FilterOrdersDialog } as DialogFragment
        dialog.requireView().findViewById<CheckBox>(R.id.filterLastYear).performClick()
        dialog.requireView().findViewById<android.view.View>(R.id.dialogFilterApply).performClick()
        // An empty list means the server returned no orders for last year once the filter was
        // applied.
        idleUntil { list.adapter?.itemCount == 0 }
        // After a period is applied, the title option's text reads 1.
        assertEquals("1", activity.findViewById<TextView>(gacha.common.presentation.R.id.layoutTitleOptionText).text.toString())
    }

    @Test
    fun `J15 the account sets the music volume and notifications and opens the web pages`() {
        val activity = open(AccountScreen())
        // Setting progress from code calls the listener with fromUser false, and the volume is
        // still stored, so the listener does not filter on fromUser.
        activity.findViewById<SeekBar>(R.id.sbMusic).progress = 60
        activity.findViewById<CheckBox>(R.id.cbNotifications).performClick()
        assertEquals(60, dm.pref.musicVolume)
        // One click leaves notifications disabled.
        assertFalse(dm.pref.isNotificationEnabled)
        activity.findViewById<android.view.View>(R.id.fragmentAccountLayoutFAQ).performClick()
        idleUntil { top(activity) is WebFragment }
        val web = top(activity)!!.requireView().findViewById<WebView>(R.id.webView)
        // The FAQ page loads the URL from the faq_url string resource.
        assertEquals(activity.getString(R.string.faq_url), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun `J15 customer service shows the version and writes an e-mail to support`() {
        val activity = open(CustomerServiceScreen())
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        // Gives the shadow package manager one handler for SENDTO mailto intents, so an intent of
        // that shape resolves.
        shadowOf(activity.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Mail" }
        })
        // The version label is expected in the form v, then the version name, then the version
        // code in parentheses.
        assertEquals("v1.0(1)", activity.findViewById<TextView>(R.id.version_textview).text.toString())
        activity.findViewById<android.view.View>(R.id.emailUsBtn).performClick()
        // nextStartedActivity returns the intent the click started, which is checked for its
        // action and its single recipient.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("support@app.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // Sending the e-mail leaves customer service on top.
        assertTrue(top(activity) is CustomerServiceFragment)
    }

    @Test
    fun `J16 invite a friend shows the link and copies and shares it`() {
        dm.pref.user = user("Dana", "Demo")
        val activity: Activity = open(InviteFriendScreen())
        // The cast is needed because top takes an AppCompatActivity.
        assertTrue(top(activity as androidx.appcompat.app.AppCompatActivity) is InviteFriendFragment)
        val link = activity.findViewById<TextView>(R.id.invitationLinkTextView)
        // The link text is filled later, so the test waits until it is non-empty.
        idleUntil { link.text.isNotEmpty() }
        activity.findViewById<android.view.View>(R.id.copyInvitationLinkTextView).performClick()
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)
        // Copying puts the exact link text into the clipboard's first item.
        assertEquals(link.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.findViewById<android.view.View>(R.id.shareInvitationLinkButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // Sharing goes through a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(link.text))
    }
}
