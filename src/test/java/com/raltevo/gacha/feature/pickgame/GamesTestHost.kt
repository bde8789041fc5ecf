package com.raltevo.gacha.feature.pickgame

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import gacha.common.data.DataManager
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.presentation.TestApp
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.UUID

/**
 * The app as the manifest starts it for the games tests: each test's reset, sounds the shadow media
 * player can play, and MainActivity, whose frames the router fills.
 */
object GamesTestHost {

    fun dataManager(): DataManager {
        TestApp.reset()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        return KoinJavaComponent.get(DataManager::class.java)
    }

    /**
     * A new account on the server, logged in as the email login does: token, then the stored user.
     */
    fun newPlayer(): DataManager {
        val dm = dataManager()
        runBlocking {
            val email = "player-${UUID.randomUUID()}@gacha.example"
            dm.shopifyAuthRepo.register(RegisterRequest(email, "Pat", "Player", "password1"))
            dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, "password1"))
            dm.pref.user = UserDtoMapper().map(dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, null)), null)
        }
        return dm
    }

    fun activity(): FragmentActivity = TestApp.open()

    /** Runs the main looper until [done] holds (the server answers on other threads). */
    fun idleUntil(done: () -> Boolean) = TestApp.idleUntil(done)

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The stored user as the server has it now (as the app refreshes it). */
    fun DataManager.refreshUser() = runBlocking { pref.user = UserDtoMapper().map(customerRepo.customer(), pref.user) }

    fun DataManager.serverBalance() = runBlocking { customerRepo.customer().tokenBalance }

    inline fun <reified F : Fragment> FragmentActivity.top(): F =
        supportFragmentManager.fragments.last { it is F } as F
}
