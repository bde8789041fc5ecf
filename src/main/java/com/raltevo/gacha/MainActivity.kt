/*
 * Hosts the app's navigation. It wires up the bottom navigation tabs, the toolbar buttons and the
 * background music, and it routes push and AppsFlyer deep links to screens through navigateTo.
 * Most paths depend on whether vm.pref says the user is signed in. Signed-out users who pick home,
 * play or settings get a sign-up prompt and are moved to the shop tab. A back stack listener and a
 * fragment lifecycle callback keep the selected tab in step with the visible fragment. Setting
 * selectedItemId runs the selected listener, which swaps the icon set, the text color, toolbar
 * visibility and the music.
 */
package com.raltevo.gacha

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.dortalin.bulletin.dialog.LoadingDialog
import com.shopify.buy3.Storefront
import com.raltevo.gacha.feature.address.AddShippingFragment
import com.raltevo.gacha.feature.pickgame.PickGameFragment
import com.raltevo.gacha.feature.purchase.diamonds.GamePurchaseFragment
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import com.raltevo.gacha.pushnotification.DeepLinkingNavigationHandler
import com.raltevo.gacha.settings.SettingsFragment
import com.raltevo.gacha.tutorial.TutorialHomeFragment
import com.raltevo.gacha.tutorial.TutorialPreferences
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.core.util.App
import gacha.common.core.util.Constant
import gacha.common.presentation.navigation.AddShippingScreen
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.FavoritesScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.HomeScreen
import gacha.common.presentation.navigation.MusicStatusListener
import gacha.common.presentation.navigation.NavigateToAddAddressListener
import gacha.common.presentation.navigation.NavigateToDiamondShopListener
import gacha.common.presentation.navigation.PickGameScreen
import gacha.common.presentation.navigation.SearchScreen
import gacha.common.presentation.navigation.SettingsScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.isUserLoggedIn
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.setUserLoggedIn
import gacha.common.presentation.ui.activity.BaseActivity
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.mascot.MascotDialogBuilder
import gacha.common.presentation.ui.dialog.mascot.showMascotDialog
import gacha.common.presentation.ui.tablayout.TabNavigation
import gacha.common.presentation.util.popUntilFragment
import gacha.feature.auth.options.AuthOptionsFrag
import gacha.feature.auth.prompt.AuthPromptDialog
import gacha.feature.home.HomeViewPagerFragment
import gacha.feature.shop.ShopFrag
import java.text.DecimalFormat
import kotlin.math.ln
import kotlin.math.log
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Boolean intent extra. When it is true, onCreate opens the auth options screen.
 */
private const val EXTRA_SIGNOUT = "SIGNOUT"

class MainActivity :
    BaseActivity<MainViewModel>(),
    TabNavigation,
    NavigateToAddAddressListener,
    NavigateToDiamondShopListener,
    MusicStatusListener,
    SettingsFragment.SignOutListener,
    DeepLinkingNavigationHandler {

    override var layoutId: Int = R.layout.activity_main
    override val vm: MainViewModel by viewModel()
    /**
     * Created on first access, which is the start() call in onCreate.
     */
    private val barsObserver: AppBarsObserver by lazy { AppBarsObserver(this) }
    /**
     * Created in setupMediaPlayer during onCreate. onResume, onPause and the tab listener all use
     * it, so it must exist before any of them run.
     */
    lateinit var mediaPlayer: MediaPlayer

    /**
     * Holds the latest diamond purchase sheet. openDiamondsPurchase replaces it with a new
     * instance on each call.
     */
    private lateinit var bottomSheetFragment: GamePurchaseFragment

    //### Deep Link
    // Always navigates through this activity; assigned values are ignored.
    override var navigator: DeepLinkingNavigationHandler
        get() = this
        set(value) {}
    //### Deep Link

    private enum class BottomTab(val id: Int) {
        /**
         * Ties each tab to its bottom navigation menu id, so a fragment can be mapped to the id
         * that selectedItemId expects.
         */
        HOME(R.id.action_home),
        PLAY(R.id.action_play),
        SHOP(R.id.action_shop),
        SETTINGS(R.id.action_settings);
    }

    /**
     * Receives local broadcasts with the action anEvent while the activity is resumed and handles
     * them like a launch intent.
     */
    private val deepLinkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleScreenDeepLinking(intent)
        }
    }

    /**
     * Re-syncs the selected tab after every back stack change. It is registered in onCreate.
     */
    private val bottomBarSelectionFragmentStackListener = FragmentManager.OnBackStackChangedListener {
        notifyFragmentStackChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm.pref.showOfflineDialog = true

        // Seeds the logged-in flag from the stored session, so it is set before
        // handleScreenDeepLinking reads it through isUserLoggedIn at the end of onCreate.
        setUserLoggedIn(vm.pref.isAuthenticated)
        barsObserver.start()
        // Creates the player and then selects the first tab, so the tab listener's music calls
        // find an initialized mediaPlayer.
        setupUi()

        vm.metadata()
        vm.reloadUser()

        vm.loadCartState()
        vm.loadFavoriteState()

        supportFragmentManager.addOnBackStackChangedListener(bottomBarSelectionFragmentStackListener)

        // Runs after setupUi, so the auth screen is opened after the initial tab has been
        // selected.
        if (intent.getBooleanExtra(EXTRA_SIGNOUT, false)) navigateTo(this, AuthOptionsScreen())

        //### Firebase Remote Config
        App.firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // With a one-second minimum fetch interval, any fetch made more than a second after
            // the previous one goes to the server instead of reusing the cached config.
            minimumFetchIntervalInSeconds = 1
        })
        // The XML defaults apply until fetched values are activated.
        App.firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        vm.pref.savedSortIndex = -1
//### PUSH & DEEP LINK
        handleScreenDeepLinking(intent)
    }

    /**
     * Handles two deep link sources in order: first a PUSH_RECEIVE_EVENT extra on the intent, then
     * an AppsFlyer screen name saved in preferences. A non-empty push extra ends the method, so
     * any pending AppsFlyer link waits for a later call. In both cases a signed-out user is sent
     * to the auth options screen instead.
     */
    private fun handleScreenDeepLinking(intent: Intent?) {
        if (intent != null && intent.extras != null && !intent.extras?.getString("PUSH_RECEIVE_EVENT").isNullOrEmpty()) {
            intent.extras?.getString("PUSH_RECEIVE_EVENT").let { extra ->
                if (isUserLoggedIn()) {
                    if (extra != null)
                        handleDeepLinkFromPushNotification(extra)
                } else {
                    navigateTo(this, AuthOptionsScreen())
                }
                return
            }
        }

        if (!vm.dm.pref.appsFlyerScreenName.isNullOrEmpty()) {
            val deepLinkScreen = vm.dm.pref.appsFlyerScreenName
            if (isUserLoggedIn()) {
                deepLinkScreen?.let { screen ->
                    vm.dm.pref.appsFlyerScreenParameter.let { parameter ->
                        if (parameter.isNullOrEmpty()) {
                            handleDeepLinkFromAppsFlyer(screen)
                        } else {
                            handleDeepLinkFromAppsFlyer(screen, parameter)
                        }
                    }
                    // The saved name and parameter are cleared only after a signed-in user has
                    // been routed. A signed-out user keeps the pending link for the next call.
                    vm.dm.pref.appsFlyerScreenName = ""
                    vm.dm.pref.appsFlyerScreenParameter = ""
                }

            } else {
                navigateTo(this, AuthOptionsScreen())
            }

        }
    }

//### PUSH & DEEP LINK

//### Deep Link
    override fun navigateToScreen(screen: GachaScreen) {
        navigateTo(this, screen)
    }

    override fun showDiamondStore() {
        // A deep link to the diamond store goes through the same authentication check as the
        // toolbar diamond counter.
        openDiamondsPurchase()
    }

//### Deep Link

    override fun onResume() {
        super.onResume()

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Music resumes only when the play tab is selected, the same rule the selected listener
        // follows when it starts music.
        if (bottomNavigationView.selectedItemId == R.id.action_play) {
            mediaPlayer.start()
        }
        // Passing true also reports fragments held in child fragment managers. The callbacks are
        // unregistered in onPause, so they fire only while the activity is resumed.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, true)
        // Paired with unregisterReceiver in onPause, so broadcasts sent while the activity is
        // paused are not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            deepLinkReceiver,
            IntentFilter("anEvent")
        )
    }

    /**
     * Shows the tutorial only while TutorialPreferences.tutorialCompleted is false. It is attached
     * to the top fragment's child fragment manager, or to the activity's own manager when there
     * are no fragments. Dismissing it starts the search icon wiggle.
     */
    private fun showTutorialIfNeeded() {
        if (!TutorialPreferences.tutorialCompleted) {
            val targetFrag = (supportFragmentManager.fragments.lastOrNull()?.childFragmentManager ?: supportFragmentManager)
            TutorialHomeFragment.newInstance().apply {
                show(targetFrag)
                onDismissListener {
                    startShopIconAnim()
                }
            }
        }
    }



    override fun onPause() {
        super.onPause()
        // Pausing keeps the player prepared, so start() in onResume continues from the same
        // position.
        if(mediaPlayer.isPlaying) mediaPlayer.pause()
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallback)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver)
    }

    /**
     * Order matters here. The player must exist before setupBottomNav runs, because selecting the
     * initial tab calls onStopMusic on mediaPlayer.
     */
    private fun setupUi() {
        setupMediaPlayer()
        setupBottomNav()
        setupToolbar()
    }

    private fun setupMediaPlayer() {
        mediaPlayer = MediaPlayer.create(this, R.raw.app_music)
        mediaPlayer.isLooping = true
        // Maps the stored setting v to a logarithmic gain of 1 - ln(100 - v) / ln(100). For
        // example, v = 0 gives 0, v = 90 gives 1 - ln 10 / ln 100 = 0.5, and v = 99 gives 1.
        val diffVolume = (100 - vm.pref.musicVolume)
        val volume = 1 - (ln(diffVolume.toDouble()) / ln(100.0)).toFloat()
        mediaPlayer.setVolume(volume, volume)
    }

    private fun setupToolbar() {
        toolbar.setup(supportFragmentManager, window)

        // Favorites and cart require a session. For a signed-out user, a tap shows the shop
        // sign-up dialog and logs a sign-up wall event under that screen's name instead of
        // navigating.
        toolbar.findViewById<AppImageView>(R.id.ivFavorite).setOnClickListener {
            if (!vm.pref.isAuthenticated) {
                val type = MascotDialogBuilder.Type.SHOP
                showAuthDialog(type)
                val screenName = getString(R.string.my_favorites)
                vm.logSignupWallShownEvents(screenName)
                return@setOnClickListener
            }
            vm.logEvent("SHOP_FAVORITES_TAPPED")
            navigateTo(this, FavoritesScreen())
        }
        toolbar.findViewById<AppImageView>(R.id.ivCart).setOnClickListener {
            if (!vm.pref.isAuthenticated) {
                val type = MascotDialogBuilder.Type.SHOP
                showAuthDialog(type)
                val screenName = getString(R.string.cart)
                vm.logSignupWallShownEvents(screenName)
                return@setOnClickListener
            }
            vm.logEvent("SHOP_CART_TAPPED")
            showCart()
        }
        toolbar.findViewById<AppImageView>(R.id.ivSearch).setOnClickListener {
            vm.logEvent("SHOP_SEARCH_TAPPED")
            navigateTo(this, SearchScreen())
        }
        toolbar.findViewById<AppImageView>(R.id.layoutToolbarCheckoutExit).setOnClickListener {
            // Leaving checkout resets the checkout step and pops back to the fragment tagged
            // CartScreen before the cart is opened again.
            vm.pref.checkoutIndex = 0
            supportFragmentManager.popUntilFragment("CartScreen")
            showCart()
        }

        // Uses the same curve as setupMediaPlayer, written with log base 100, so a change to the
        // stored volume reaches the running player immediately.
        vm.pref.appMusicVolume.observe(this, Observer {
            val volume = 1 - log((100 - it).toDouble(), base = 100.0).toFloat()
            mediaPlayer.setVolume(volume, volume)
        })

        vm.pref.userDiamonds.observe(this, Observer {
            // Formats the number with grouping, so 1234567 becomes 1,234,567. A null balance falls
            // back to the default balance integer resource. The ?. calls skip the update when the
            // toolbar or the text view is not found.
            toolbar?.findViewById<AppTextView>(R.id.tvDiamonds)?.text = DecimalFormat("#,###").format((it ?: resources.getInteger(R.integer.default_diamond_balance)).toDouble())

        })

        vm.pref.userPoints.observe(this, Observer {
            toolbar?.findViewById<AppTextView>(R.id.tvPoints)?.text = DecimalFormat("#,###").format((it ?: resources.getInteger(R.integer.default_point_balance)).toDouble())

        })
        // Checkout is reset here as well as when the user leaves checkout, so each activity start
        // begins at index 0.
        vm.pref.checkoutIndex = 0
        toolbar.findViewById<AppTextView>(R.id.tvDiamonds).setOnClickListener { openDiamondsPurchase() }
        // Fills the counters from the cached user right away, before the LiveData observers
        // deliver a value.
        toolbar.findViewById<AppTextView>(R.id.tvDiamonds).text = DecimalFormat("#,###").format((vm.pref.user?.tokenBalance ?: resources.getInteger(R.integer.default_diamond_balance)).toDouble())
        toolbar.findViewById<AppTextView>(R.id.tvPoints).text = DecimalFormat("#,###").format((vm.pref.user?.pointBalance ?: resources.getInteger(R.integer.default_point_balance)).toDouble())
        toolbar.setupColor(R.color.white,window)
    }

    /**
     * A signed-in user gets a new non-cancelable purchase sheet, which back or an outside tap
     * cannot dismiss. Other users get the sign-up dialog, and a sign-up wall event is logged.
     */
    private fun openDiamondsPurchase() {
        if (vm.pref.isAuthenticated) {
            bottomSheetFragment = GamePurchaseFragment()
            bottomSheetFragment.isCancelable = false
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        } else {
            val type = MascotDialogBuilder.Type.SHOP
            showAuthDialog(type)
            val screenName = getString(R.string.diamond_shop)
            vm.logSignupWallShownEvents(screenName)
        }
    }

    /**
     * Mascot sign-up dialog whose positive button opens the auth options screen.
     */
    private fun showAuthDialog(authType: MascotDialogBuilder.Type) {
        showMascotDialog(supportFragmentManager) {
            setType(authType)
            setMessage(R.string.play_sign_up_prompt)
            onPositiveClick {
                openAuthOptions()
            }
        }
    }

    internal fun openAuthOptions() {
        navigateTo(this, AuthOptionsScreen())
    }

    private fun setupBottomNav() {
        // Clearing the tint list lets each drawable keep its own colors, which the active and
        // inactive icon sets below depend on.
        bottomNavigation.itemIconTintList = null

        // When a reselected listener is set, tapping the current tab calls this no-op instead of
        // the selected listener, so the icons and music are not applied again.
        bottomNavigation.setOnNavigationItemReselectedListener {  }

        val menu = bottomNavigation.menu
        val miHome = menu.findItem(R.id.action_home)
        val miGame = menu.findItem(R.id.action_play)
        val miShop = menu.findItem(R.id.action_shop)
        val miSettings = menu.findItem(R.id.action_settings)

        // These click listeners run before the tab is selected. Each one navigates only if the top
        // fragment is not already that screen. Returning false lets the normal selection and the
        // selected listener below still run. Home, play and settings skip navigation for
        // signed-out users and leave the prompt to the selected listener.
        miHome.setOnMenuItemClickListener {
            if (vm.pref.isAuthenticated){
                val currentFragment = supportFragmentManager.fragments.lastOrNull()
                if (currentFragment !is HomeViewPagerFragment) {
                    navigateTo(this, HomeScreen())
                    val screenName = getString(R.string.home)
                    vm.logHomeBottomNavEvents(screenName)
                }
            }
            false
        }
        miGame.setOnMenuItemClickListener {
            if (vm.pref.isAuthenticated){
                val currentFragment = supportFragmentManager.fragments.lastOrNull()
                if (currentFragment !is PickGameFragment) {
                    navigateTo(this, PickGameScreen())
                    val screenName = getString(R.string.play)
                    vm.logHomeBottomNavEvents(screenName)
                }
            }
            false
        }
        // Shop has no authentication check. It is also the tab that signed-out users are moved to
        // below.
        miShop.setOnMenuItemClickListener {
            val currentFragment = supportFragmentManager.fragments.lastOrNull()
            if (currentFragment !is ShopFrag) {
                navigateTo(this, ShopScreen())
                val screenName = getString(R.string.shop)
                vm.logHomeBottomNavEvents(screenName)
            }
            false
        }
        miSettings.setOnMenuItemClickListener {
            if (vm.pref.isAuthenticated){
                val currentFragment = supportFragmentManager.fragments.lastOrNull()
                if (currentFragment !is SettingsFragment) {
                    navigateTo(this, SettingsScreen())
                    val screenName = getString(R.string.settings)
                    vm.logHomeBottomNavEvents(screenName)
                }
            }
            false
        }

        // Returning true accepts the selection and false rejects it. For a signed-out user, the
        // home, play and settings branches show a prompt, uncheck the item and set selectedItemId
        // to shop. That re-enters this listener through the shop branch before the original call
        // returns false.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.action_home -> {
                    // pause music, hide toolbar, set home page icons
                    onStopMusic()
                    if (vm.pref.isAuthenticated) {
                        miHome.setIcon(R.drawable.ic_home_active)
                        miGame.setIcon(R.drawable.ic_play_inactive_home)
                        miShop.setIcon(R.drawable.ic_shop_inactive_home)
                        miSettings.setIcon(R.drawable.ic_settings_inactive_home)
                        setupBottomNavTextColor(R.color.bottom_navigation_home_text_color)
                        toolbar.gone()
                    } else {
                        val message = getString(R.string.play_sign_up_prompt)
                        // Home uses its own AuthPromptDialog, while play and settings use the
                        // mascot dialog.
                        val dialog = AuthPromptDialog.newInstance(AuthPromptDialog.Type.HOME, message) {
                            openAuthOptions()
                        }
                        dialog.show(supportFragmentManager)
                        miHome.isChecked = false
                        bottomNavigation.selectedItemId = R.id.action_shop
                        val screenName = getString(R.string.home)
                        vm.logSignupWallShownEvents(screenName)
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                R.id.action_play -> {
                    // start music, show toolbar, set play page icons
                    onResumeMusic()
                    if(vm.pref.isAuthenticated) {
                        toolbar.visible()
                        miHome.setIcon(R.drawable.ic_home_inactive_play)
                        miGame.setIcon(R.drawable.ic_play_active)
                        miShop.setIcon(R.drawable.ic_shop_inactive_play)
                        miSettings.setIcon(R.drawable.ic_settings_inactive_play)
                        setupBottomNavTextColor(R.color.bottom_navigation_play_text_color)
                    }else{
                        showMascotDialog(supportFragmentManager) {
                            setType(MascotDialogBuilder.Type.PLAY)
                            setMessage(R.string.play_sign_up_prompt)
                            onPositiveClick { openAuthOptions() }
                        }
                        miGame.isChecked = false
                        bottomNavigation.selectedItemId = R.id.action_shop
                        val screenName = getString(R.string.home)
                        vm.logSignupWallShownEvents(screenName)
                        return@setOnNavigationItemSelectedListener false
                    }
                }
                R.id.action_shop -> {
                    // pause music, show toolbar, set shop page icons
                        onStopMusic()
                        toolbar.visible()
                        miHome.setIcon(R.drawable.ic_home_inactive_shop)
                        miGame.setIcon(R.drawable.ic_play_inactive_shop)
                        miShop.setIcon(R.drawable.ic_shop_active)
                        miSettings.setIcon(R.drawable.ic_settings_inactive_shop)
                        setupBottomNavTextColor(R.color.bottom_navigation_shop_text_color)
                    }
                R.id.action_settings -> {
                    // pause music, show toolbar, set settings page icons
                    onStopMusic()
                    if(vm.pref.isAuthenticated) {
                        toolbar.visible()
                        miHome.setIcon(R.drawable.ic_home_inactive_settings)
                        miGame.setIcon(R.drawable.ic_play_inactive_settings)
                        miShop.setIcon(R.drawable.ic_shop_inactive_settings)
                        miSettings.setIcon(R.drawable.ic_settings_active)
                        setupBottomNavTextColor(R.color.bottom_navigation_settings_text_color)
                    }else{
                        showMascotDialog(supportFragmentManager) {
                            setType(MascotDialogBuilder.Type.SETTINGS)
                            setMessage(R.string.settings_sign_up_prompt)
                            onPositiveClick { openAuthOptions() }
                        }
                        miSettings.isChecked = false
                        bottomNavigation.selectedItemId = R.id.action_shop
                        val screenName = getString(R.string.home)
                        vm.logSignupWallShownEvents(screenName)
                        return@setOnNavigationItemSelectedListener false
                    }
                }
            }
            true
        }

        // initialize home page first
        if(vm.pref.isAuthenticated) {
            // Signed-in users start on home and others start on shop. Setting selectedItemId runs
            // the selected listener for that tab.
            bottomNavigation.selectedItemId = R.id.action_home
            initHomeFragment(miHome,miGame,miShop,miSettings)
        }else{
            bottomNavigation.selectedItemId = R.id.action_shop
        }

        // set icon paddings
        for(i in 0..3){
            // Relies on the BottomNavigationView's internal layout. Its first child is the menu
            // view, and in each of the four item views the child at index 1 is treated as the icon
            // whose padding is cleared.
            val item = bottomNavigation.getChildAt(0) as BottomNavigationMenuView
            val iconContainer = item.getChildAt(i) as FrameLayout
            val icon = iconContainer.getChildAt(1)
            icon.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Wiggles the search icon at most twice. The listener counts each finished run and schedules a
     * single replay 2000 ms after the first one. The animation starts only when
     * searchIconAnimation is exactly false, and null skips it. The flag is set to true before
     * starting, so later tutorial dismissals do not replay it.
     */
    private fun startShopIconAnim() {
        var animationCount = 0

        val animation = AnimationUtils.loadAnimation(this, R.anim.wiggle_animation)

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                animationCount++

                // replay the wiggle once more after a delay
                if (animationCount < 2) {
                    // Handler() binds to the calling thread's looper, which is the main thread
                    // that ends the animation.
                    val startAgainHandler = Handler()
                    startAgainHandler.postDelayed({
                        toolbar.findViewById<AppImageView>(R.id.ivSearch).startAnimation(animation)
                    }, 2000L)
                }
            }

            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })

        if (vm.pref.searchIconAnimation == false) {
            vm.pref.searchIconAnimation = true
            toolbar.findViewById<AppImageView>(R.id.ivSearch).startAnimation(animation)
        }
    }

    /**
     * Applies the tab-specific text color state list to all bottom navigation labels.
     */
    internal fun setupBottomNavTextColor(textColorID:Int){
        bottomNavigation.itemTextColor = ContextCompat.getColorStateList(this, textColorID)
    }

    /**
     * For a signed-in user, applies the home tab's icons, text color and hidden toolbar. Otherwise
     * it shows the mascot prompt and unchecks home.
     */
    private fun initHomeFragment(miHome:MenuItem,miGame:MenuItem,miShop:MenuItem,miSettings:MenuItem){
        if (vm.pref.isAuthenticated) {
            miHome.setIcon(R.drawable.ic_home_active)
            miGame.setIcon(R.drawable.ic_play_inactive_home)
            miShop.setIcon(R.drawable.ic_shop_inactive_home)
            miSettings.setIcon(R.drawable.ic_settings_inactive_home)
            setupBottomNavTextColor(R.color.bottom_navigation_home_text_color)
            toolbar.gone()
        } else {
            showMascotDialog(supportFragmentManager) {
                setType(MascotDialogBuilder.Type.HOME)
                setMessage(R.string.play_sign_up_prompt)
                onPositiveClick {
                    openAuthOptions()
                }
            }
            miHome.isChecked = false
        }
    }

    /**
     * Keeps the selected tab in step with whichever fragment resumes, but only while the activity
     * itself is resumed. Fragments that are not one of the four tab screens leave the selection
     * unchanged. Unlike notifyFragmentStackChanged, it does not check authentication.
     */
    private val fragmentLifecycleCallback = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return

            val currentFragment = when {
                // Uses the same rule as AppBarsObserver: with 1 back stack entry it reads
                // fragments[1], and an index at or past the list size gives null.
                fm.backStackEntryCount >= 0 && fm.backStackEntryCount < fm.fragments.size -> fm.fragments[fm.backStackEntryCount]
                else -> null
            }
            val tab = when (currentFragment) {
                is HomeViewPagerFragment -> BottomTab.HOME
                is PickGameFragment -> BottomTab.PLAY
                is ShopFrag -> BottomTab.SHOP
                is SettingsFragment -> BottomTab.SETTINGS
                else -> return
            }
            // The id check avoids running the selected listener again when the correct tab is
            // already selected.
            if (tab.id != findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId) {
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tab.id
            }
        }
    }

    /**
     * Back stack counterpart of fragmentLifecycleCallback, run on every back stack change.
     */
    private fun notifyFragmentStackChanged() {
        val currentFragment = when {
            supportFragmentManager.backStackEntryCount >= 0 && supportFragmentManager.backStackEntryCount < supportFragmentManager.fragments.size ->
                supportFragmentManager.fragments[supportFragmentManager.backStackEntryCount]
            else -> null
        }

        currentFragment?.let {
            val tab = when (it) {
                is HomeViewPagerFragment -> BottomTab.HOME
                is PickGameFragment -> BottomTab.PLAY
                is ShopFrag -> BottomTab.SHOP
                is SettingsFragment -> BottomTab.SETTINGS
                else -> return
            }

            // If the user is not logged in, do not allow selection of HOME option.
            val allowSelection = tab != BottomTab.HOME || vm.pref.isAuthenticated

            if (allowSelection && tab.id != findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId) {
                findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = tab.id
            }
        }
    }

    private fun showCart() {
        navigateTo(this, CartScreen())
    }

    /**
     * Loading is shown with the swipe-refresh spinner instead of a dialog, so both overloads
     * return null and dismissLoadingDialogs only stops the spinner.
     */
    override fun showLoadingDialog(content: String): LoadingDialog? {
        with(swipeRefresh) {
            if (!isRefreshing) isRefreshing = true
        }
        return null
    }

    override fun showLoadingDialog(@StringRes contentRes: Int): LoadingDialog? {
        with(swipeRefresh) {
            isRefreshing = true
        }
        return null
    }

    override fun dismissLoadingDialogs() {
        swipeRefresh.isRefreshing = false
    }

    override fun navigateToShop() {
        navigateTo(this, ShopScreen())
    }

    override fun navigateToHome() {
        navigateTo(this, HomeScreen())
    }

    override fun navigateToGame() {
        navigateTo(this, PickGameScreen())
    }

    override fun navigateToSettings() {
        navigateTo(this, SettingsScreen())
    }

    /**
     * The vault token is passed on with the address and payment info.
     */
    override fun navigateToBillingAddress(selectedAddress: Storefront.MailingAddress?, paymentInfo: String?, vaultToken: String?) {
        navigateTo(this, AddShippingScreen(type = AddShippingFragment.Type.SHOP_BILLING_NEW.value,
            selectedAddress = selectedAddress,
            paymentInfo = paymentInfo,
            vaultToken = vaultToken
        ))
    }

    //INTERFACE ACTIONS
    override fun navigateToDiamondShop() {
        openDiamondsPurchase()
    }

    override fun navigateToTutorialIfNeeded() {
        showTutorialIfNeeded()
    }

    override fun onResumeMusic() {
        if (!mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

    override fun onStopMusic() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
        }
    }

    /**
     * Builds sign-in options with DEFAULT_SIGN_IN, email and the server client id, then signs that
     * Google client out.
     */
    override fun onSignOut() {
        val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestServerAuthCode(getString(R.string.server_client_id) ?:"")
            .build()

        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions)
        googleSignInClient.signOut().addOnCompleteListener {  }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the payment data request code is forwarded to fragments. Other results stop at the
        // base class.
        when (requestCode) {
            Constant.LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                onActivityRequestResult(requestCode, resultCode, data, ReviewOrderFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Forwards a result to every top-level fragment whose simple class name matches fragmentName,
     * ignoring case. Fragments held in child managers are not searched, and any exception is
     * printed rather than thrown.
     */
    private fun onActivityRequestResult(requestCode: Int, resultCode: Int, data: Intent?, fragmentName: String) {
        try {
            if (supportFragmentManager.fragments.size > 0) {
                for (i in supportFragmentManager.fragments.indices) {
                    val checkoutFragment = supportFragmentManager.fragments[i]
                    if (checkoutFragment != null && checkoutFragment::class.java.simpleName.equals(fragmentName, true)) {
                        checkoutFragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From auth options, a signed-in user pops normally, while a signed-out user has metadata
     * reloaded and goes to the shop. From shop, play or settings, a signed-out user pops normally,
     * while a signed-in user goes to home. Every other screen pops normally.
     */
    override fun onBackPressed() {
        val currentFragment = when {
            supportFragmentManager.backStackEntryCount >= 0 && supportFragmentManager.backStackEntryCount < supportFragmentManager.fragments.size ->
                supportFragmentManager.fragments[supportFragmentManager.backStackEntryCount]
            else -> null
        }
        if (currentFragment is AuthOptionsFrag) {
            if (vm.pref.isAuthenticated) {
                super.onBackPressed()
            } else {
                vm.metadata()
                navigateTo(this, ShopScreen())
            }
        } else if (currentFragment is ShopFrag || currentFragment is PickGameFragment || currentFragment is SettingsFragment) {
            if (!vm.pref.isAuthenticated) {
                super.onBackPressed()
            } else {
                navigateToHome()
            }
        } else {
            super.onBackPressed()
        }
    }
}
