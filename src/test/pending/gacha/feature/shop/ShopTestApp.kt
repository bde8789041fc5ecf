package gacha.feature.shop

import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.algolia.search.saas.Client
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.components.ComponentDiscoveryService
import com.meldavik.android.common.mvp.SHApplication
import gacha.common.core.util.App
import gacha.common.data.DataManager
import gacha.common.data.di.injectDataModule
import gacha.common.data.model.LoginRequest
import gacha.common.presentation.navigation.FavoritesScreen
import gacha.common.presentation.navigation.GachaScreen
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.SearchResultScreen
import gacha.common.presentation.navigation.SearchScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.GachaRouter
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.favorite.FavoritesFrag
import gacha.feature.productdetail.ProductDetailFrag
import gacha.feature.shop.search.executedsearch.SearchResultFragment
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
class ShopTestApplication : SHApplication()

/**
 * Any screen outside this area (auth, cart, home): an empty page.
 */
class OtherScreenFrag : Fragment(), ScreenWithTopAndBottomBars

/**
 * What the missing Application class and MainActivity will do for these tests: the local server,
 * Koin with the data layer, Firebase Analytics and the Algolia client for App, immediate Rx
 * schedulers, and the router with this area's screens (as ScreensFactory maps them) in an activity
 * holding the app's frames. Each test starts logged out with empty preferences.
 */
object ShopTestApp {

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
                metaData = Bundle().apply {
                    putString("com.google.firebase.components:com.google.firebase.installations.FirebaseInstallationsRegistrar",
                        "com.google.firebase.components.ComponentRegistrar")
                }
            })
            if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("gacha").setApiKey("key").build())
            App.firebaseAnalytics = FirebaseAnalytics.getInstance(app)
            App.algoliaClient = Client(app.getString(com.raltevo.gacha.R.string.algolia_app_id),
                app.getString(com.raltevo.gacha.R.string.algolia_search_key))
            GachaRouter.start()
        }
        KoinJavaComponent.get(SharedPreferences::class.java).edit().clear().commit()
    }

    /**
     * Signs in the seeded demo customer (storefront token, as the log-in screen stores it) and
     * empties its favorites.
     */
    fun signIn() = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest("demo@gacha.example", "password1"))
        dm.customerRepo.allFavoriteProducts().forEach { dm.customerRepo.deleteFavoriteProduct(it.productId) }
    }

    /**
     * The app's id of a seeded product: the base64 Storefront id of its number.
     */
    fun productId(num: Int): String =
        Base64.encodeToString("gid://shopify/Product/$num".toByteArray(), Base64.NO_WRAP)

    /**
     * An activity with the app's frames and [screen] opened through the router.
     */
    fun open(screen: GachaScreen): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(com.raltevo.gacha.R.style.AppTheme)
        val activity = controller.setup().get()
        activities.clear()
        activities += activity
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
                is ProductDetailsScreen -> ProductDetailFrag.newInstance(it.productId, it.isFromCheckout, it.isFromFavorites, it.isFromSearch)
                is ShopScreen -> ShopFrag.newInstance(deepLinkingCollectionId = it.deepLinkingCollectionId)
                is FavoritesScreen -> FavoritesFrag.newInstance()
                // SearchFragment is internal to the app's module
                is SearchScreen -> Class.forName("gacha.feature.shop.search.SearchFragment").newInstance() as Fragment
                is SearchResultScreen -> SearchResultFragment.newInstance(it.query, it.categoryId, it.sort)
                else -> OtherScreenFrag()
            }
        }
        activity.navigateTo(screen)
        idleUntil { top(activity) != null }
        return activity
    }

    /**
     * The fragment the router showed last.
     */
    fun top(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.fragments.lastOrNull { it.isVisible && it !is androidx.fragment.app.DialogFragment }

    /**
     * Runs the main looper, letting background work (HTTP, paging) finish, until [done].
     */
    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; errors shown: $errors; screens: " +
            activities.flatMap { it.supportFragmentManager.fragments }.map { it.javaClass.simpleName + ":" + it.isVisible })
    }

    /**
     * The errors the view models of the shown screens posted, for a failing test's message.
     */
    private val errors: List<Any?>
        get() = activities.flatMap { it.supportFragmentManager.fragments }
            .flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<BaseFrag<*>>().map { it.javaClass.simpleName to it.vm.showError.value }

    private val activities = mutableListOf<AppCompatActivity>()
}
