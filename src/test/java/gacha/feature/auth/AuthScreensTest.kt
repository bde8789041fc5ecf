/*
 * Runs the sign-in, sign-up, password reset and guest-prompt flows through MainActivity against
 * the local server, resetting the app before each test and finishing its activities after. Small
 * extension helpers type into the custom input views by finding their inner EditText and error
 * TextView by id, so they depend on the ids in the common presentation layouts. Screens are
 * reached either through the router with TestApp.open or by clicking the same buttons a user
 * would. Each step then waits with TestApp.idleUntil for the fragment or dialog it expects, since
 * navigation and server replies arrive through the main looper.
 */
package gacha.feature.auth

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import gacha.common.presentation.feature.lockedaccount.LockedAccountDialog
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.ForgotPasswordScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.ui.custom.AppFormInput
import gacha.common.presentation.ui.custom.AppPwdFormInput
import gacha.common.presentation.ui.custom.AppPwdInput
import gacha.common.presentation.ui.dialog.checkout.SuccessDialog
import gacha.common.presentation.navigation.v2.isUserLoggedIn
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import gacha.feature.auth.login.LoginFrag
import gacha.feature.auth.options.AuthOptionsFrag
import gacha.feature.auth.prompt.AuthPromptDialog
import gacha.feature.auth.register.RegisterFrag
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = TestApp.reset()

    /**
     * The custom inputs are compound views, so typing means finding the inner EditText by its id
     * and setting its text.
     */
    private fun AppFormInput.type(text: String) =
        findViewById<EditText>(gacha.common.presentation.R.id.etAppFormInputLayout).setText(text)

    private fun AppPwdFormInput.type(text: String) =
        findViewById<EditText>(gacha.common.presentation.R.id.etAppPasswordInputLayout).setText(text)

    /**
     * Reads the message the input shows under itself after validation; it is empty when the field
     * passes.
     */
    private fun AppPwdFormInput.error() =
        findViewById<TextView>(gacha.common.presentation.R.id.tvErrorAppPasswordFormInputLayout).text.toString()

    /** A1: the options screen leads to log-in, log-in to sign-up, and back from sign-up returns to the options. */
    @Test
    fun authOptionsLeadToLogInAndSignUp() {
        // TestApp.open returns only once the options screen is the top fragment, so no wait is
        // needed before the assertion.
        val activity = TestApp.open(AuthOptionsScreen())
        assertTrue(TestApp.top(activity) is AuthOptionsFrag)
        assertEquals("Sign up", activity.findViewById<TextView>(R.id.layoutTitleText).text.toString())

        // findViewById on the activity searches every attached fragment view, so each click is
        // followed by a wait that checks the router really changed the top screen.
        activity.findViewById<View>(R.id.btnLogin).performClick()
        TestApp.idleUntil { TestApp.top(activity) is LoginFrag }
        activity.findViewById<View>(R.id.btnRegister).performClick()
        TestApp.idleUntil { TestApp.top(activity) is RegisterFrag }
        // Back from sign-up lands on the options screen, not on the log-in screen that sign-up was
        // opened from.
        TestApp.top(activity)!!.requireView().findViewById<View>(R.id.layoutTitleBack).performClick()
        TestApp.idleUntil { TestApp.top(activity) is AuthOptionsFrag }
    }

    private fun AppPwdInput.type(text: String) =
        findViewById<EditText>(gacha.common.presentation.R.id.etAppPasswordInputLayout).setText(text)

    /**
     * Opens log-in only when it is not already on top, so repeated calls in one test reuse the
     * same LoginFrag and overwrite its fields.
     */
    private fun logIn(activity: AppCompatActivity, email: String, password: String): LoginFrag {
        if (TestApp.top(activity) !is LoginFrag) {
            activity.findViewById<View>(R.id.btnLogin).performClick()
            TestApp.idleUntil { TestApp.top(activity) is LoginFrag }
        }
        val login = TestApp.top(activity) as LoginFrag
        login.requireView().findViewById<EditText>(R.id.fragmentLoginEmail).setText(email)
        // The log-in password is an AppPwdInput, a different view class from AppPwdFormInput,
        // hence the separate type helper.
        login.requireView().findViewById<AppPwdInput>(R.id.fragmentLoginPassword).type(password)
        login.requireView().findViewById<View>(R.id.fragmentLoginButton).performClick()
        return login
    }

    /** A2/A3: Google and Facebook sign-in hand over to the served SDKs' own sign-in activities. */
    @Test
    fun socialSignInOpensTheSdksOwnActivities() {
        val activity = TestApp.open(AuthOptionsScreen())
        // Robolectric records started intents instead of launching them. nextStartedActivity
        // removes and returns the oldest one, so each call reads a single start.
        fun started(): String? = shadowOf(activity).nextStartedActivity?.component?.className
        activity.findViewById<View>(R.id.btnFacebook).performClick()
        // The Facebook start is recorded as soon as the click returns. The Google start needs
        // looper time, so the wait keeps the first class name that appears.
        assertEquals("com.facebook.FacebookActivity", started())
        activity.findViewById<View>(R.id.btnGoogle).performClick()
        var google: String? = null
        TestApp.idleUntil { started()?.also { google = it } != null }
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google)
    }

    /** A4: email log-in against the server stores the token and the user and opens home. */
    @Test
    fun emailLogInOpensHome() {
        val activity = TestApp.open(AuthOptionsScreen())
        // An account the local server accepts with this password.
        val login = logIn(activity, "demo@gacha.example", "password1")
        TestApp.idleUntil { activity.supportFragmentManager.findFragmentByTag("HomeScreen") != null }
        // The router's signed-in flag, which reset set to false, is now true.
        assertTrue(isUserLoggedIn)
        assertTrue(login.vm.pref.shopifyToken.isNotEmpty())
        assertEquals("demo@gacha.example", login.vm.pref.user?.email)
    }

    /** A4: a bad email is refused before any request; an unknown account shows the server's message; a locked one the notice. */
    @Test
    fun logInErrorsShowInPlace() {
        val activity = TestApp.open(AuthOptionsScreen())
        // The login variable is reassigned because each logIn call returns the LoginFrag that is
        // then on top.
        var login = logIn(activity, "not-an-email", "password1")
        val error = login.requireView().findViewById<TextView>(R.id.tvError)
        assertEquals(View.VISIBLE, error.visibility)
        // toggleLoading still null means the email rule refused the input before any request
        // started.
        assertEquals(null, login.vm.toggleLoading.value)

        // The same error view is read again, now showing the server's "Unidentified customer"
        // text.
        login = logIn(activity, "nobody@gacha.example", "password1")
        TestApp.idleUntil { login.vm.toggleLoading.value == false }
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(error.text.toString(), error.text.contains("Unidentified customer"))

        // A locked account opens the notice dialog, stores no token and leaves log-in on top.
        login = logIn(activity, "locked@gacha.example", "password1")
        TestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is LockedAccountDialog } }
        assertEquals("", login.vm.pref.shopifyToken)
        assertTrue(TestApp.top(activity) is LoginFrag)
    }

    /** A5: sign-up checks every field at once: empty names, a bad email and passwords that differ. */
    @Test
    fun signUpValidatesNamesEmailAndPasswordMatch() {
        // The auth feature's DI setup runs before sign-up is opened directly through the router.
        gacha.feature.auth.di.injectFeature()
        val activity = TestApp.open(RegisterScreen())
        val view = TestApp.top(activity)!!.requireView()
        val email = view.findViewById<AppFormInput>(R.id.etEmail)
        val password = view.findViewById<AppPwdFormInput>(R.id.etPassword)
        email.type("someone@")
        password.type("secret1")
        view.findViewById<AppPwdFormInput>(R.id.etPasswordConfirm).type("secret2")

        // One click runs every field's validators at once, so all the errors are visible together.
        view.findViewById<View>(R.id.btnRegister).performClick()

        // The mismatch message appears under the first password field, not under the confirmation
        // field.
        assertEquals("The passwords do not match", password.error())
        // An invalid field shows a GradientDrawable background whose default colour is #FFEBEE.
        // The lambda compares that colour, so it depends on the drawable class the input uses.
        val red = { input: AppFormInput ->
            val field = input.findViewById<View>(gacha.common.presentation.R.id.etAppFormInputLayout)
            (field.background as GradientDrawable).color!!.defaultColor == Color.parseColor("#FFEBEE")
        }
        assertTrue(red(view.findViewById(R.id.etFirstName)))
        assertTrue(red(email))
        // Still on sign-up, because validation stopped the request.
        assertTrue(TestApp.top(activity) is RegisterFrag)
    }

    /** A5: a new account registers with the storefront and the backend and opens home. */
    @Test
    fun signUpCreatesTheAccountAndOpensHome() {
        val activity = TestApp.open(AuthOptionsScreen())
        activity.findViewById<View>(R.id.btnEmail).performClick()
        TestApp.idleUntil { TestApp.top(activity) is RegisterFrag }
        val register = TestApp.top(activity) as RegisterFrag
        val view = register.requireView()
        view.findViewById<AppFormInput>(R.id.etFirstName).type("Sam")
        view.findViewById<AppFormInput>(R.id.etLastName).type("Signup")
        // Including nanoTime gives each run an address the server has not seen before.
        view.findViewById<AppFormInput>(R.id.etEmail).type("sam.${System.nanoTime()}@gacha.example")
        view.findViewById<AppPwdFormInput>(R.id.etPassword).type("secret12")
        view.findViewById<AppPwdFormInput>(R.id.etPasswordConfirm).type("secret12")

        view.findViewById<View>(R.id.btnRegister).performClick()

        TestApp.idleUntil { activity.supportFragmentManager.findFragmentByTag("HomeScreen") != null }
        // The stored user carries the typed first name once registration and log-in have finished.
        assertEquals("Sam", register.vm.pref.user?.name)
        assertTrue(register.vm.pref.shopifyToken.isNotEmpty())
    }

    /** A6: a valid email gets the reset link and the success notice; a bad one is refused in the field. */
    @Test
    fun passwordResetNeedsAValidEmail() {
        // Same DI setup as in the sign-up test, for the password reset screen opened directly.
        gacha.feature.auth.di.injectFeature()
        val activity = TestApp.open(ForgotPasswordScreen())
        val view = TestApp.top(activity)!!.requireView()
        val input = view.findViewById<AppFormInput>(R.id.fragmentForgotPasswordEmail)
        // "nobody" has no @ and fails the email rule before any request is made.
        input.type("nobody")
        view.findViewById<View>(R.id.fragmentForgotPasswordButton).performClick()
        assertEquals(
            "Please enter a valid email address",
            input.findViewById<TextView>(gacha.common.presentation.R.id.tvErrorAppFormInputLayout).text.toString()
        )

        input.type("demo@gacha.example")
        view.findViewById<View>(R.id.fragmentForgotPasswordButton).performClick()
        // A valid email reaches the server, and its answer brings up the SuccessDialog.
        TestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is SuccessDialog } }
    }

    /** A7: the guest prompt runs its callback and closes on sign-up; "not now" only closes. */
    @Test
    fun guestPromptRunsItsCallbackOnlyOnSignUp() {
        val activity = TestApp.open(AuthOptionsScreen())
        // Counts the callback runs across both dialogs.
        var opened = 0
        // Builds and shows a fresh dialog each time, then waits for its view, because show only
        // commits a fragment transaction.
        val open = {
            val dialog = AuthPromptDialog.newInstance(AuthPromptDialog.Type.HOME, "Sign up to play") { opened++ }
            dialog.show(activity.supportFragmentManager, "AuthPrompt")
            TestApp.idleUntil { dialog.view != null }
            dialog
        }
        var dialog = open()
        assertEquals("Sign up to play", dialog.requireView().findViewById<TextView>(R.id.authTextMessage).text.toString())
        dialog.requireView().findViewById<View>(R.id.tvDismiss).performClick()
        TestApp.idleUntil { !dialog.isAdded }
        // "Not now" closes the dialog without calling back.
        assertEquals(0, opened)

        dialog = open()
        // Sign-up closes the dialog and calls back exactly once.
        dialog.requireView().findViewById<View>(R.id.btnRegister).performClick()
        TestApp.idleUntil { !dialog.isAdded }
        assertEquals(1, opened)
        assertFalse(dialog.isAdded)
    }

    /** The guest's Home prompt, recreated by the system (rotation), has lost its callback and closes instead of crashing. */
    @Test
    fun recreatedGuestPromptClosesItself() {
        // Opens with no screen, as a guest after reset.
        val activity = TestApp.open()
        // Choosing Home as a guest brings up the AuthPromptDialog.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.action_home
        TestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is AuthPromptDialog && it.view != null } }
        // Recreation rebuilds the dialog from saved state without the lambda given to newInstance,
        // and the wait expects the dialog to remove itself.
        val recreated = TestApp.recreate(activity)
        TestApp.idleUntil { recreated.supportFragmentManager.fragments.none { it is AuthPromptDialog } }
    }
}
