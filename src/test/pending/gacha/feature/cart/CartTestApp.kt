package gacha.feature.cart

import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.meldavik.android.common.mvp.SHApplication
import com.raltevo.gacha.feature.addeditpaymentmethod.AddEditPaymentMethodFragment
import com.raltevo.gacha.feature.address.AddShippingFragment
import com.raltevo.gacha.feature.address.ShippingAddressFragment
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.data.model.LoginRequest
import gacha.common.presentation.navigation.AddEditPaymentMethodScreen
import gacha.common.presentation.navigation.AddShippingScreen
import gacha.common.presentation.navigation.CartErrorScreen
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The application of these tests: it sets SHApplication.instance, as the app's own will.
 */
class CartTestApplication : SHApplication()

/**
 * Any screen outside this area: an empty page.
 */
class OtherScreenFrag : Fragment(), ScreenWithTopBar

/**
 * What the missing Application class and MainActivity will do for these tests: the local server,
 * Koin with the data layer, Firebase Analytics for App, immediate Rx schedulers, and the router
 * with this area's screens (as ScreensFactory maps them) in an activity holding the app's frames.
 * Each test starts with empty preferences.
 */
object CartTestApp {

    val dm: DataManager get() = KoinJavaComponent.get(DataManager::class.java)

    fun start() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        if (GlobalContext.getOrNull() == null) {
            LocalServer.start()
            val app = SHApplication.instance
            App.context = app
            startKoin { androidContext(app) }
            injectDataModule()
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = ComponentDiscoveryService::class.java.name
                // as the merged manifest would list them: a stored user is reported to Crashlytics
                metaData = Bundle().apply {
                    listOf(
                        "FirebaseCommonKtxRegistrar", "ktx.FirebaseCommonLegacyRegistrar", "crashlytics.CrashlyticsRegistrar",
                        "datatransport.TransportRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar"
                    ).forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
                }
            })
            if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("key").build())
            App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
            GachaRouter.start()
        }
        KoinJavaComponent.get(SharedPreferences::class.java).edit().clear().commit()
    }

    /**
     * Signs in the seeded demo customer (3000 points, one address), stores it as the log-in does,
     * and empties its cart.
     */
    fun signIn() = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest("demo@gacha.example", "password1"))
        dm.pref.user = dm.shopifyAuthRepo.get(dm.pref.shopifyToken).apply { pointBalance = 3000; phoneVerified = true }
        val cart = dm.cartRepo.remoteCartItems()
        cart.items.forEach { dm.cartRepo.deleteRemote(it.variantId, cart.checkout!!) }
        dm.cartRepo.localCartItems().forEach { dm.cartRepo.deleteLocal(it) }
    }

    /**
     * The app's id of a seeded variant: the base64 Storefront id of its number.
     */
    fun variantId(num: Int): String =
        Base64.encodeToString("gid://shopify/ProductVariant/$num".toByteArray(), Base64.NO_WRAP)

    /**
     * An activity with the app's frames and [screen] opened through the router.
     */
    fun open(screen: GachaScreen): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.raltevo.gacha.R.style.AppTheme)
        val activity = controller.setup().get()
        val frames = List(5) { FrameLayout(activity).apply { id = View.generateViewId() } }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            frames.forEach { addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)) }
        })
        App.toolbar = frames[0].id
        App.mainFrameWithTopBar = frames[1].id
        App.mainFrameWithBottomBar = frames[2].id
        App.mainFrameWithBars = frames[3].id
        App.mainFrameFull = frames[4].id
        GachaScreen.screensFactory = {
            when (it) {
                is CartScreen -> CartFrag.newInstance(checkoutDeepLinking = it.checkoutDeepLinking)
                is CartErrorScreen -> CartErrorDialog(it.type, it.points, it.cartItems)
                is ReviewOrderScreen -> ReviewOrderFragment.newInstance(it.shippingAddress, it.billingAddress,
                    it.paymentInfo, it.googlePayToken, it.vaultId, it.order, it.fragmentType)
                is ShippingAddressScreen -> ShippingAddressFragment.newInstance(it.fromSettings, it.paymentInfo, it.googlePayToken)
                is AddShippingScreen -> AddShippingFragment.newInstance(it.type, it.selectedAddress, it.paymentInfo,
                    it.vaultToken, it.googlePayToken)
                is AddEditPaymentMethodScreen -> AddEditPaymentMethodFragment.newInstance(it.address)
                else -> OtherScreenFrag()
            }
        }
        activity.navigateTo(screen)
        idleUntil { top(activity) != null }
        return activity
    }

    /**
     * The screen the router showed last.
     */
    fun top(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible && it !is DialogFragment }

    /**
     * The dialog shown last.
     */
    fun dialog(activity: AppCompatActivity): DialogFragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it is DialogFragment } as DialogFragment?

    /**
     * Runs the main looper, letting background work (HTTP) finish, until [done].
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
