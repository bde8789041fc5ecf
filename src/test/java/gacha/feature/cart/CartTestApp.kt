package gacha.feature.cart

import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.TestApp
import gacha.common.presentation.navigation.GachaScreen
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent

/**
 * This area's tests run the app as the manifest starts it: each test with empty preferences,
 * [screen] opened through the router in MainActivity.
 */
object CartTestApp {

    val dm: DataManager get() = KoinJavaComponent.get(DataManager::class.java)

    fun start() = TestApp.reset()

    /**
     * Signs in the seeded demo customer (3000 points, one address, no phone), stores it as the log-in does,
     * and empties its cart.
     */
    fun signIn() = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest("demo@gacha.example", "password1"))
        dm.pref.user = UserDtoMapper().map(dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId)), null)
        val cart = dm.cartRepo.remoteCartItems()
        cart.items.forEach { dm.cartRepo.deleteRemote(it.variantId, cart.checkout!!) }
        dm.cartRepo.localCartItems().forEach { dm.cartRepo.deleteLocal(it) }
    }

    /**
     * The app's id of a seeded variant: the base64 Storefront id of its number.
     */
    fun variantId(num: Int): String =
        Base64.encodeToString("gid://shopify/ProductVariant/$num".toByteArray(), Base64.NO_WRAP)

    fun open(screen: GachaScreen): AppCompatActivity = TestApp.open(screen)

    /** The screen the router showed last. */
    fun top(activity: AppCompatActivity): Fragment? = TestApp.top(activity)

    /** The dialog shown last. */
    fun dialog(activity: AppCompatActivity): DialogFragment? = TestApp.dialog(activity)

    fun idleUntil(done: () -> Boolean) = TestApp.idleUntil(done)
}
