/*
 * Opens the diamond shop sheet for a new player and taps the 550 Diamonds product.
 * BillingClient.paidForTests decides whether the purchase counts as paid. The flag is static, so
 * the second @After resets it to false and a paid test cannot leak into the next one.
 */
package com.raltevo.gacha.feature.purchase.diamonds

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.raltevo.gacha.R
import com.raltevo.gacha.feature.pickgame.GamesTestHost
import com.raltevo.gacha.feature.pickgame.GamesTestHost.serverBalance
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5: the diamond shop lists the storefronts' products; Google Play's answer decides whether diamonds are credited. */
@RunWith(RobolectricTestRunner::class)
class GamePurchaseTest {

    @After
    fun finishActivities() = TestApp.finish()

    @After
    fun unpaid() {
        BillingClient.paidForTests = false
    }

    /** Opens the shop as MainActivity does and taps the product with this title. */
    private fun buy(activity: FragmentActivity, title: String): GamePurchaseFragment {
        val sheet = GamePurchaseFragment()
        sheet.isCancelable = false
        sheet.show(activity.supportFragmentManager, sheet.tag)
        GamesTestHost.idleUntil { sheet.view != null }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rvPurchases)
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvPurchaseName).text == title }
        // Five products must be loaded and the wanted row laid out before its dataHolder can be
        // clicked.
        GamesTestHost.idleUntil { list.adapter!!.itemCount == 5 && row() != null }
        row()!!.findViewById<View>(R.id.dataHolder).performClick()
        return sheet
    }

    @Test
    fun anUnpaidPurchaseCreditsNothing() {
        val dm = GamesTestHost.newPlayer()
        val sheet = buy(GamesTestHost.activity(), "550 Diamonds")
        // No event marks an unpaid result, so the test idles 500 ms and then checks that the sheet
        // stayed open and that 100 was kept.
        GamesTestHost.idle(500)
        assertTrue(sheet.isAdded)
        assertEquals(100, dm.pref.user!!.tokenBalance)
        assertEquals(100, dm.serverBalance())
    }

    @Test
    fun aPaidPurchaseIsCreditedThroughTheServer() {
        val dm = GamesTestHost.newPlayer()
        BillingClient.paidForTests = true
        val sheet = buy(GamesTestHost.activity(), "550 Diamonds")
        GamesTestHost.idleUntil { !sheet.isAdded }
        // 650 is the starting 100 plus the 550 bought. gameListChanged is set so the pick list
        // reloads.
        assertEquals(650, dm.pref.user!!.tokenBalance)
        assertEquals(650, dm.serverBalance())
        assertEquals(true, dm.pref.gameListChanged.value)
    }
}
