/*
 * Runs the login screen, which offers three ways in: email and password, Google, and Facebook. The
 * email button validates the form and calls vm.login. The Google button signs out the client and
 * opens its picker; the result comes back through onActivityResult, which sends the server auth
 * code to vm.loginSocial. The Facebook button registers a callback whose success sends the access
 * token to the same method, and faceBookCallbackManager carries that callback into
 * onActivityResult. Success comes back through the view model's onLogin and loginType streams, and
 * errors go through showErrorInFlashBar.
 */
package gacha.feature.auth.login

import android.content.Intent
import android.util.Log
import android.util.Patterns
import androidx.lifecycle.Observer
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.dortalin.bulletin.flashbar.StandardFlashbar
import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.AccountType
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.SocialRequest
import gacha.common.data.util.LoginType
import gacha.common.presentation.feature.lockedaccount.LockedAccountDialog
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.ForgotPasswordScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.setRecentUserLoggedIn
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.common.presentation.ui.custom.Validator
import gacha.common.presentation.ui.custom.addValidator
import gacha.common.presentation.ui.custom.validate
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.feature.auth.R
import kotlinx.android.synthetic.main.frag_login.*
import org.koin.android.viewmodel.ext.android.viewModel

class LoginFrag : BaseTitleFrag<LoginViewModel>(), FullScreen {

    /**
     * Null until the first Facebook tap and replaced by a new manager on every tap;
     * onActivityResult hands it all non-Google results only when it is set.
     */
    private var faceBookCallbackManager: CallbackManager? = null

    /**
     * Resolved lazily by Koin's viewModel delegate from the definition in loginModule.
     */
    override val vm: LoginViewModel by viewModel()

    override var layoutId = R.layout.frag_login

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        observeVm()
        setupUi()

    }

    private fun observeVm() {
        // Each emission sets both the current and the recent logged-in flags before navigating
        // home; the keyboard is hidden first since the email form may still hold focus.
        vm.onLogin.observe(viewLifecycleOwner, Observer {
            hideSoftKeyboard()
            setUserLoggedIn(true)
            setRecentUserLoggedIn(true)
            navigateTo(HomeScreen())
        })

        // Each emitted method is logged under two event names, both sharing the same one-entry map
        // keyed "method".
        vm.loginType.observe(viewLifecycleOwner, Observer {

            val data = hashMapOf(
                "method" to it
            )

            vm.logEvent("login", data)
            vm.logEvent("ONB_LOGIN_SUCCESS", data)
        })
    }

    private fun setupUi() {

        fragmentLoginPassword.setIcons(R.drawable.ic_show_orange, R.drawable.ic_hide_orange)
        // validateForm checks this NonEmpty rule through validate().
        fragmentLoginPassword.addValidator(Validator.NonEmpty(0))

        layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
        layoutTitleText?.text = getString(R.string.authorization_sign_in_title)
        val clientId = getString(R.string.server_client_id)
        btnGoogle.setOnClickListener {
            val data = hashMapOf("clientId" to clientId)
            vm.logEvent("ONB_GOOGLE_LOGIN_TAPPED", data)

            // If the fragment has no context the tap does nothing more, and the tapped event above
            // has already been logged.
            val context = context ?: return@setOnClickListener
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(clientId)
                .build()
            val googleSignInClient = GoogleSignIn.getClient(context, gso)
            // Sign out first so the account picker is always shown
            googleSignInClient.signOut().addOnCompleteListener { res ->
                vm.logEvent("ONB_GOOGLE_SIGNOUT", hashMapOf("clientId" to clientId))
                // The sign-in intent is started on the UI thread; if the fragment has lost its
                // activity by the time sign-out completes, the picker never opens.
                activity?.runOnUiThread {
                    val signInIntent = googleSignInClient.signInIntent
                    startActivityForResult(signInIntent, RC_SIGN_IN)
                }
            }

            // This is logged as soon as the button is tapped, before sign-out completes or the
            // picker appears.
            logOnLoginTappedEvent(LoginType.google.name)
        }

        btnFacebook.setOnClickListener {

            // Logging out any current Facebook session first makes the permission request a fresh
            // login for public_profile and email.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(
                this,
                listOf("public_profile", "email")
            )
            faceBookCallbackManager = CallbackManager.Factory.create()

            logOnLoginTappedEvent(LoginType.fb.name)

            LoginManager.getInstance()
                .registerCallback(faceBookCallbackManager, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        // The Facebook request carries only an access token and no auth code, the
                        // reverse of the Google request built in onActivityResult.
                        vm.loginSocial(
                            SocialRequest(
                                authCode = null,
                                accessToken = loginResult.accessToken.token,
                                type = AccountType.FACEBOOK.toString(),
                                destinationId = vm.dm.pref.appsFlyerId
                            )
                        )
                    }

                    override fun onCancel() {}

                    // Only errors are reported as login failures; a cancelled login logs nothing.
                    override fun onError(error: FacebookException) {
                        error.printStackTrace()
                        logOnLoginFailEvent(LoginType.fb.name, error.message)
                    }
                })
        }

        btnRegister.setOnClickListener {
            navigateTo(RegisterScreen())
        }

        fragmentLoginButton.setOnClickListener {
            // Validation marks the bad fields itself; a failing form sends no request and logs no
            // tapped event.
            if (!validateForm()) {
                return@setOnClickListener
            }

            logOnLoginTappedEvent(LoginType.email.name)

            val loginRequest = LoginRequest(
                email = fragmentLoginEmail.text.toString(),
                password = fragmentLoginPassword.text
            )
            vm.login(loginRequest)
        }

        tvForgotPassword.setOnClickListener {
            navigateTo(ForgotPasswordScreen())
        }
    }

    override fun onBackNavigation() {
        navigateTo(AuthOptionsScreen())
    }

    /**
     * Counts one error per bad field and passes only at zero; e.g. a valid email with an empty
     * password gives 0 + 1 = 1, so the result is false.
     */
    private fun validateForm() = run {

        val emailError =
            if (!Patterns.EMAIL_ADDRESS.matcher(fragmentLoginEmail.text).matches() || fragmentLoginEmail.text.isEmpty()) {
                fragmentLoginEmail.setBackgroundResource(R.drawable.background_curved_red)
                tvError.visible()
                1
            } else {
                fragmentLoginEmail.setBackgroundResource(R.drawable.background_curved)
                tvError.invisible()
                0
            }
        val passwordError = if (!fragmentLoginPassword.validate()) 1 else 0


        val errorsCount = emailError + passwordError
        return@run errorsCount == 0
    }

    override fun showErrorInFlashBar(content: String, duration: Long): StandardFlashbar? {

        // The stored token preference is cleared on every error routed here, before the message is
        // looked at.
        vm.pref.shopifyToken = ""

        // A 403 response means the account is locked
        if (content.contains("403")) {
            // Without an attached activity the locked-account dialog is skipped and nothing is
            // shown.
            activity?.let {
                val dialog = LockedAccountDialog.newInstance(vm)
                dialog.show(it, "LockedAccountDialog")
            }
        } else {
            // Any other error is shown inline in tvError, the same view the email check uses.
            tvError.setText(content)
            tvError.visible()
        }

        // The result is always null, because the error is shown inline or in a dialog.
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the Google request code is handled here; all other results are passed to the
        // Facebook manager below.
        if (requestCode == RC_SIGN_IN) {
            vm.logEvent("ONB_GOOGLE_RESULT")
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {

                println("Google + " + task.getResult(ApiException::class.java))

                // getResult throws ApiException if sign-in failed, and the catch below logs a
                // Google login failure.
                val account = task.getResult(ApiException::class.java)
                // Fallback values keep the analytics map and the request free of nulls when the
                // account lacks a field.
                val serverAuthCode = account?.serverAuthCode ?: " "
                val name = account?.givenName ?: "none"
                val email = account?.email ?: "none"

                vm.logEvent(
                    "ONB_GOOGLE_RESULT_DATA",
                    hashMapOf("name" to name, "email" to email)
                )

                vm.loginSocial(
                    SocialRequest(
                        accessToken = null,
                        type = AccountType.GOOGLE.name,
                        authCode = serverAuthCode,
                        destinationId = vm.dm.pref.appsFlyerId
                    )
                )
            } catch (e: ApiException) {
                Log.w("Auth", "Google sign in failed", e)
                logOnLoginFailEvent(LoginType.google.name, e.message)
            }
        } else {
            // Before any Facebook tap the manager is null, so these results are dropped.
            faceBookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
        // The base class is called after either branch, so it sees every result.
        super.onActivityResult(requestCode, resultCode, data)

    }

    fun logOnLoginTappedEvent(method: String) {
        val data = HashMap<String, String>()
        data["method"] = method

        vm.logEvent("ONB_LOGIN_TAPPED", data)
    }

    /**
     * The "error" key is added only when a message exists, so the map holds one or two entries.
     */
    fun logOnLoginFailEvent(method: String, error: String?) {
        val data = HashMap<String, String>()
        data["method"] = method
        error?.let { data["error"] = it }

        vm.logEvent("ONB_LOGIN_FAIL", data)
    }

    private fun fakeCredentials() {
    }

    companion object {
        const val TAG = "LoginFrag"
        /**
         * onActivityResult matches this code to tell the Google picker's result from all others.
         */
        private const val RC_SIGN_IN = 100

        fun newInstance(): LoginFrag {
            return LoginFrag()
        }
    }
}
