/*
 * Holds the shared request channel and login flags that GachaRouter reads; navigateTo posts a
 * screen with its activity, delivered synchronously on the caller's thread before GachaRouter's
 * debounce applies.
 */
@file:JvmName("GachaRouterKt")

package gacha.common.presentation.navigation.v2

import androidx.fragment.app.FragmentActivity

import gacha.common.presentation.navigation.GachaScreen

import io.reactivex.subjects.PublishSubject

import kotlin.Pair

import kotlinx.coroutines.runBlocking

internal val screensChannel by lazy { PublishSubject.create<Pair<GachaScreen, FragmentActivity>>() }


var isRecentUserLoggedIn: Boolean = false
var isUserLoggedIn: Boolean = false

fun navigateTo(screen: GachaScreen, activity: FragmentActivity) {
        runBlocking {
            screensChannel.onNext(Pair(screen, activity))
        }
}
