package gacha.common.data

import android.app.Application
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.crashlytics.FirebaseCrashlytics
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
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import java.util.UUID

/**
 * The data layer as the Koin graph joins it, against the local server (stubs/server): Koin starts once per
 * Robolectric sandbox (its loaders are lazy), the preferences are cleared before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class DataTest {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var dm: DataManager

    @Before
    fun koinAndCleanPrefs() {
        firebase()
        // Koin once per sandbox (startKoin + injectDataModule, never stopped: the loaders are lazy), the same
        // start as the presentation tests', which add their view models when they start it first.
        dm = TestApp.dataManager()
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        GlobalContext.get().koin.get<SharedPreferences>().edit().clear().commit()
    }

    /**
     * Firebase as the merged manifest would start it (the test manifest has no discovery service): the data
     * code reports to Crashlytics (a failed storefront call, a stored user). An app another test class started
     * without Crashlytics is replaced; ours is deleted after the class, so others can start theirs.
     */
    private fun firebase() {
        FirebaseApp.getApps(app).firstOrNull()?.let { if (it.get(FirebaseCrashlytics::class.java) == null) it.delete() else return }
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf(
                    "FirebaseCommonKtxRegistrar", "ktx.FirebaseCommonLegacyRegistrar", "crashlytics.CrashlyticsRegistrar",
                    "datatransport.TransportRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar"
                ).forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:100000000000:android:0000000000000000").setApiKey("AIza" + "0".repeat(35)).setProjectId("gacha-test").build())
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

        @AfterClass
        @JvmStatic
        fun endFirebase() = FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() }
    }
}
