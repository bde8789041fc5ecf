package gacha.common.data

import android.app.Application
import android.content.SharedPreferences
import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import gacha.common.presentation.TestApp
import gacha.common.data.model.ApiErrorResponse
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.User
import gacha.common.data.model.UserDtoMapper
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.util.UUID

/**
 * The data layer as the Koin graph joins it (GachaApplication starts Koin and Firebase), against the local server
 * (stubs/server); the preferences are cleared before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class DataTest {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var dm: DataManager

    @Before
    fun cleanPrefs() {
        dm = TestApp.dataManager()
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        GlobalContext.get().koin.get<SharedPreferences>().edit().clear().commit()
    }

    /** The app's email login: storefront token, stored, then the backend's account. */
    fun login(email: String, password: String = PASSWORD): User = runBlocking {
        val token = dm.shopifyAuthRepo.login(LoginRequest(email, password))
        dm.pref.shopifyToken = token
        val dto = dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId))
        UserDtoMapper().map(dto, dm.pref.user).also { dm.pref.user = it }
    }

    /** A new storefront account (a unique email), logged in. */
    fun newAccount(): String {
        val email = "t${UUID.randomUUID().toString().take(12)}@test.example"
        runBlocking { dm.shopifyAuthRepo.register(RegisterRequest(email, "Tess", "Tester", PASSWORD)) }
        login(email)
        return email
    }

    /** The backend's error answer, as the view models read it. */
    fun apiError(block: suspend () -> Unit): Pair<Int, ApiErrorResponse> = runBlocking {
        try {
            block()
        } catch (e: HttpException) {
            val body = e.response()?.errorBody()?.string()
            return@runBlocking e.code() to com.google.gson.Gson().fromJson(body, ApiErrorResponse::class.java)
        }
        fail("no HTTP error")
        throw AssertionError()
    }

    /** Runs the main looper until [done] (Algolia answers on the main thread). */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        const val DEMO = "demo@gacha.example"
        const val PASSWORD = "password1"

        @BeforeClass
        @JvmStatic
        fun server() = LocalServer.start()
    }
}
