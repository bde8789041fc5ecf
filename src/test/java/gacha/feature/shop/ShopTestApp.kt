package gacha.feature.shop

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.TestApp
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.navigation.GachaScreen
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent

/**
 * This area's tests run the app as the manifest starts it: each test logged out with empty
 * preferences, [screen] opened through the router in MainActivity.
 */
object ShopTestApp {

    val dm: DataManager get() = KoinJavaComponent.get(DataManager::class.java)

    fun start() = TestApp.reset()

    /**
     * Signs in the seeded demo customer (storefront token and user, as the log-in screen stores them) and
     * empties its favorites.
     */
    fun signIn() = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest("demo@gacha.example", "password1"))
        dm.pref.user = UserDtoMapper().map(dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId)), null)
        dm.customerRepo.allFavoriteProducts().forEach { dm.customerRepo.deleteFavoriteProduct(it.productId) }
    }

    /**
     * The app's id of a seeded product: the base64 Storefront id of its number.
     */
    fun productId(num: Int): String =
        Base64.encodeToString("gid://shopify/Product/$num".toByteArray(), Base64.NO_WRAP)

    fun open(screen: GachaScreen): AppCompatActivity =
        TestApp.open(screen).also { activities.clear(); activities += it }

    /** The fragment the router showed last. */
    fun top(activity: AppCompatActivity): Fragment? = TestApp.top(activity)

    fun idleUntil(done: () -> Boolean) = try {
        TestApp.idleUntil(done)
    } catch (e: AssertionError) {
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
