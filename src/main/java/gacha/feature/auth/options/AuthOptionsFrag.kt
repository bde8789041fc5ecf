/*
 * Presents the sign-up choices (Google, Facebook, email registration and existing-account login)
 * and turns a successful social sign-in into a SocialRequest passed to the view model's
 * loginSocial. The Google button signs out the cached client and then launches its sign-in intent
 * with RC_SIGN_IN. That result comes back through onActivityResult, which hands any other request
 * code to the Facebook callback manager created on that button's tap. When the view model's
 * onLogin emits, observeVm marks the user as logged in and moves to the home screen.
 */
package gacha.feature.auth.options

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import gacha.common.data.model.AccountType
import gacha.common.data.model.SocialRequest
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.LoginScreen
import gacha.common.presentation.navigation.RegisterScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.setRecentUserLoggedIn
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.feature.auth.R
import gacha.feature.auth.di.injectFeature
import org.koin.android.viewmodel.ext.android.viewModel

class AuthOptionsFrag : BaseTitleFrag<AuthOptionsViewModel>(), FullScreen {

    companion object {
        const val TAG = "AuthOptionsFrag"
        /**
         * Request code that onActivityResult matches to tell the Google sign-in result apart from
         * everything forwarded to Facebook.
         */
        private const val RC_SIGN_IN = 100
        fun newInstance(): AuthOptionsFrag {
            return AuthOptionsFrag()
        }
    }

    override val vm: AuthOptionsViewModel by viewModel()

    override var layoutId: Int = R.layout.frag_auth_options

    /**
     * A new one is created on each Facebook tap, and it stays null until then, so onActivityResult
     * forwards nothing before the first tap.
     */
    private var faceBookCallbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the feature's dependencies are registered
        // before any base-class setup runs.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        observeVm()
        layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
        layoutTitleText?.text = getString(R.string.authorization_sign_up)

        // Used both to request the server auth code and as event data for the Google flow.
        val serverClientId = context?.getString(R.string.server_client_id) ?: ""

        requireView().findViewById<AppButton>(R.id.btnGoogle).setOnClickListener {
            vm.logEvent("ONB_GOOGLE_SIGNUP_TAPPED", hashMapOf("clientId" to serverClientId))
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(serverClientId)
                    .build()
            val signInIntent = GoogleSignIn
                    .getClient(context!!, gso)
            // Sign out of any cached account before starting the sign-in flow
            signInIntent.signOut().addOnCompleteListener {
                vm.logEvent("ONB_GOOGLE_SIGNOUT", hashMapOf("clientId" to serverClientId))
                activity?.runOnUiThread {
                    val intent = signInIntent.signInIntent
                    startActivityForResult(intent, RC_SIGN_IN)
                }
            }

        }
        requireView().findViewById<AppButton>(R.id.btnFacebook).setOnClickListener {
            LoginManager.getInstance().logOut()
            LoginManager.getInstance()
                    .logInWithReadPermissions(this, listOf("public_profile", "email"))
            // Created right after the login call, but the login result only comes back later
            // through onActivityResult, so the manager exists by then.
            faceBookCallbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance().registerCallback(faceBookCallbackManager,
                    object : FacebookCallback<LoginResult> {
                        // Cancellation is ignored, leaving the user on this screen.
                        override fun onCancel() {}

                        override fun onError(error: FacebookException) {
                            error.printStackTrace()
                        }

                        override fun onSuccess(result: LoginResult) {
                            vm.loginSocial(
                                    SocialRequest(
                                            authCode = null,
                                            accessToken = result.accessToken.token,
                                            type = AccountType.FACEBOOK.toString(),
                                            destinationId = vm.dm.pref.appsFlyerId
                                    )
                            )
                        }
                    })
        }
        requireView().findViewById<AppTextView>(R.id.btnEmail).setOnClickListener {
            navigateTo(this, RegisterScreen())
        }
        requireView().findViewById<AppTextView>(R.id.btnLogin).setOnClickListener {
            navigateTo(this, LoginScreen())
        }
    }

    override fun onBackNavigation() {
        // An authenticated user goes back normally, while an unauthenticated one is sent to the
        // shop instead.
        if (vm.pref.isAuthenticated) super.onBackNavigation()
        else navigateTo(this, ShopScreen())
    }

    private fun observeVm() {
        // Login success from either provider ends here.
        vm.onLogin.observe(viewLifecycleOwner, {
            hideSoftKeyboard()
            setUserLoggedIn(true)
            setRecentUserLoggedIn(true)
            navigateTo(this, HomeScreen())
        })

        vm.loginType.observe(viewLifecycleOwner, {
            // Logs the sign-up method reported by the view model.
            vm.logEvent("sign_up", hashMapOf("method" to it))
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            vm.logEvent("ONB_GOOGLE_RESULT")
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                vm.logEvent("ONB_GOOGLE_RESULT_DATA", hashMapOf("name" to (account?.givenName
                        ?: "none"), "email" to (account?.email ?: "none")))
                // When serverAuthCode is missing, a single space is sent as authCode.
                vm.loginSocial(SocialRequest(account?.serverAuthCode ?: " ", null, AccountType.GOOGLE.toString(), destinationId = vm.dm.pref.appsFlyerId))
            } catch (e: ApiException) {
                Log.w("Auth", "Google sign in failed", e)
            }
        } else {
            // Every non-Google result is forwarded to Facebook's callback manager, which drives
            // the registered FacebookCallback.
            faceBookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
        // The base class also receives every result, after it has been handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
