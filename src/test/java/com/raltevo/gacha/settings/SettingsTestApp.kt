package com.raltevo.gacha.settings

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.presentation.TestApp
import gacha.common.presentation.navigation.GachaScreen
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.util.UUID

/**
 * This area's tests run the app as the manifest starts it: each test with empty preferences,
 * [screen] opened through the router in MainActivity.
 */
object SettingsTestApp {

    val dm: DataManager get() = GlobalContext.get().koin.get()

    /** Each test starts with the seeded demo account logged in: the settings tab is an account's. */
    fun start() {
        TestApp.reset()
        login()
    }

    fun open(screen: GachaScreen): AppCompatActivity = TestApp.open(screen)

    /** The fragment the router showed last. */
    fun top(activity: AppCompatActivity): Fragment? = TestApp.top(activity)

    fun idleUntil(done: () -> Boolean) = TestApp.idleUntil(done)

    /** The storefront login the app does: the token, stored. */
    fun login(email: String = DEMO, password: String = PASSWORD) = runBlocking {
        dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, password))
    }

    /** A new storefront account (a unique email), logged in. */
    fun newAccount(): String {
        val email = "s${UUID.randomUUID().toString().take(12)}@test.example"
        runBlocking { dm.shopifyAuthRepo.register(RegisterRequest(email, "Sam", "Setter", PASSWORD)) }
        login(email)
        return email
    }

    const val DEMO = "demo@gacha.example"
    const val PASSWORD = "password1"
}
