/*
 * Drives the add-phone and verify-phone screens against the local server that TestApp.reset starts
 * before each test. Each test opens MainActivity through the router and waits on view-model
 * LiveData with TestApp.idleUntil. Accounts are created through RegisterViewModel so that the
 * stored token goes with the phone requests. Emails and numbers include System.nanoTime so that
 * repeated runs against the same server do not reuse them.
 */
package gacha.feature.adduserphone

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.mukesh.OtpView
import gacha.common.data.DataManager
import gacha.common.data.model.RegisterRequest
import gacha.common.presentation.navigation.AddPhoneNumberScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.VerifyPhoneNumberScreen
import gacha.common.presentation.ui.dialog.checkout.CheckoutSuccessDialog
import gacha.feature.auth.register.RegisterViewModel
import gacha.feature.cart.R
import gacha.feature.home.HomeTestApp
import gacha.feature.verfiyuserphone.VerifyPhoneNumberFragment
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneScreensTest {

    /**
     * Finishing the activities stops this test's observers from reacting to the next test's state.
     */
    @After
    fun finishActivities() = TestApp.finish()

    /**
     * Reset clears the preferences and signs out, so every test starts as a guest with no token.
     */
    @Before
    fun setUp() = TestApp.reset()

    /** A new account, signed up through the app's view model, whose token the next requests carry. */
    private fun signUp() {
        // The view model is built directly with the DataManager from Koin, outside any fragment.
        val vm = RegisterViewModel(KoinJavaComponent.get(DataManager::class.java))
        vm.register(RegisterRequest("phone.${System.nanoTime()}@gacha.example", "Pat", "Phone", "secret12"))
        // toggleLoading turning false marks the end of the register request; the token check then
        // confirms that it succeeded.
        TestApp.idleUntil { vm.toggleLoading.value == false }
        assertTrue(vm.pref.shopifyToken.isNotEmpty())
    }

    /** Types [digits] on the add-phone screen and sends them. */
    private fun send(digits: String): AddPhoneNumberFragment {
        val activity = TestApp.open(AddPhoneNumberScreen())
        val screen = TestApp.top(activity) as AddPhoneNumberFragment
        screen.requireView().findViewById<EditText>(R.id.etPhoneNumber).setText(digits)
        screen.requireView().findViewById<View>(R.id.buttonVerfiy).performClick()
        return screen
    }

    /** C6: a number shorter than ten characters shows the error under the field and sends nothing. */
    @Test
    fun tooShortPhoneNumberShowsTheErrorAndSendsNothing() {
        // "55512" has five characters, fewer than the ten the screen requires.
        val screen = send("55512")
        assertEquals(View.VISIBLE, screen.requireView().findViewById<TextView>(R.id.tvPhoneNumberError).visibility)
        // toggleLoading still null means no request ever set it.
        assertEquals(null, screen.vm.toggleLoading.value)
    }

    /** C6 and C7: the server sends a code; a wrong code marks the field, the right one verifies and goes on to checkout. */
    @Test
    fun smsCodeVerifiesThePhoneAndGoesOnToCheckout() {
        signUp()
        // The last three digits are nanoTime % 900 + 100, which is always between 100 and 999, so
        // the number always has ten digits. For example, 123456789 % 900 = 189, plus 100 gives
        // "5125550289".
        val activity = send("5125550${System.nanoTime() % 900 + 100}").requireActivity() as androidx.appcompat.app.AppCompatActivity
        TestApp.idleUntil { TestApp.top(activity) is VerifyPhoneNumberFragment }
        val verify = TestApp.top(activity) as VerifyPhoneNumberFragment
        val view = verify.requireView()
        // The subtitle shows the number with "+1" in front of the ten typed digits.
        assertTrue(view.findViewById<TextView>(R.id.tv_sub_title).text.contains("+15125550"))
        val otp = view.findViewById<OtpView>(R.id.otp_view)

        // The server rejects this code, so the error flag is set and the error text is shown.
        otp.setText("000000")
        view.findViewById<View>(R.id.buttonContinue).performClick()
        TestApp.idleUntil { verify.vm.isVerifyPhoneNumberError.value == true }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvCodeError).visibility)

        // Tapping the OTP field clears both its text and the error flag, as the next two
        // assertions check.
        otp.performClick()
        assertEquals("", otp.text.toString())
        assertFalse(verify.vm.isVerifyPhoneNumberError.value!!)
        otp.setText("123456")
        // Sets the flag the cart's checkout sets for an unverified phone. After verification the
        // test expects the success dialog, then ReviewOrderScreen, and finally the flag reset to
        // false.
        verify.vm.pref.verifyPhone = true
        view.findViewById<View>(R.id.buttonContinue).performClick()
        TestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is CheckoutSuccessDialog } }
        val dialog = activity.supportFragmentManager.fragments.first { it is CheckoutSuccessDialog }
        // The dialog is in the fragment list as soon as it is added, but its view only exists
        // after the looper creates it.
        TestApp.idleUntil { dialog.view != null }
        dialog.requireView().findViewById<View>(gacha.common.presentation.R.id.dialogSuccessButtonAction).performClick()
        TestApp.idleUntil { activity.supportFragmentManager.findFragmentByTag("ReviewOrderScreen") != null }
        assertFalse(verify.vm.pref.verifyPhone)
    }

    /** The code screen recreated by the system (rotation) keeps its number. */
    @Test
    fun recreatedCodeScreenKeepsItsNumber() {
        // Recreation rebuilds the fragment from saved state, so the number must survive in the
        // fragment's saved state or arguments rather than in the old instance.
        val activity = HomeTestApp.show(VerifyPhoneNumberFragment.newInstance("+15125550100"))
        val screen = TestApp.recreate(activity).supportFragmentManager.fragments.single { it is VerifyPhoneNumberFragment }
        assertTrue(screen.requireView().findViewById<TextView>(R.id.tv_sub_title).text.contains("+15125550100"))
    }

    /** C6: a number another account has verified is refused with its own message. */
    @Test
    fun numberOfAnotherAccountIsRefused() {
        // Same ten-digit scheme, with the prefix 5125551 so that it does not overlap the other
        // test's numbers.
        val number = "5125551${System.nanoTime() % 900 + 100}"
        signUp()
        val first = send(number)
        val activity = first.requireActivity() as androidx.appcompat.app.AppCompatActivity
        TestApp.idleUntil { TestApp.top(activity) is VerifyPhoneNumberFragment }
        val verify = TestApp.top(activity) as VerifyPhoneNumberFragment
        verify.requireView().findViewById<OtpView>(R.id.otp_view).setText("123456")
        verify.requireView().findViewById<View>(R.id.buttonContinue).performClick()
        // Status "approved" means the first account now owns this verified number.
        TestApp.idleUntil { verify.vm.status.value == "approved" }

        // A second signUp replaces the stored token, so the next send runs as a different account
        // with the same number.
        signUp()
        val second = send(number)
        TestApp.idleUntil { second.vm.isError.value != null }
        // The refusal is the server's message, compared word for word.
        assertEquals("This phone number is already in use", second.vm.isError.value)
    }
}
