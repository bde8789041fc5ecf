/*
 * Checks checkout from a cart whose shipping is set. A paid order charges points, clears the
 * remote cart and appears in the order list, while out-of-stock lines and a short point balance
 * come back as HTTP errors read through apiError. shipTo must run before checkout: it stores the
 * checkout id in preferences, sets the address, reads the rates and picks the first one. The last
 * test logs in as the seeded DEMO account to filter its orders by processed date.
 */
package gacha.common.data

import com.shopify.buy3.Storefront
import gacha.common.data.model.BillingAddressModel
import gacha.common.data.model.CheckoutRequest
import gacha.common.data.model.PaymentModel
import kotlinx.coroutines.runBlocking
import localserver.gid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckoutDataTest : DataTest() {
    private val sticker = gid("ProductVariant", 3016) // 2.00 USD = 20 points
    private val robot = gid("ProductVariant", 3003) // none in stock
    private val billing = BillingAddressModel("1 Test Way", null, "Austin", "United States", "Tess", "Tester", "Texas", "73301")

    /**
     * Builds the googlePay request the tests send; only the checkout id changes between calls.
     */
    private fun googlePay(checkoutId: String) = CheckoutRequest(checkoutId, PaymentModel(null, "googlePay", "{}", billing))

    private suspend fun shipTo(checkout: Storefront.Checkout) {
        // The id goes into preferences first, because selectShippingRate below takes only a handle
        // and no checkout id.
        dm.pref.checkoutId = checkout.id.toString()
        val address = Storefront.MailingAddressInput().setFirstName("Tess").setLastName("Tester").setAddress1("1 Test Way")
            .setCity("Austin").setProvince("Texas").setCountry("United States").setZip("73301")
        assertTrue(dm.cartRepo.updateShippingAddress(address, checkout.id))
        val rates = dm.cartRepo.getShippingRates(checkout.id)!!
        assertEquals(listOf("standard", "express"), rates.map { it.handle })
        assertTrue(dm.cartRepo.selectShippingRate(rates.first().handle))
    }

    @Test
    fun checkoutTurnsTheCartIntoAnOrder() = runBlocking {
        newAccount()
        // Four plays at five or more points each give at least 20, the sticker's price in points,
        // so the balance must fall by exactly 20 below.
        repeat(4) { dm.gameRepo.play("1") } // at least 5 points a play
        val points = dm.customerRepo.customer().pointBalance!!
        val checkout = dm.cartRepo.addRemoteItem(sticker, 1)!!
        shipTo(checkout)

        val done = dm.checkoutRepo.checkout(googlePay(checkout.id.toString()))
        assertTrue(done.success)
        assertEquals(points - 20, dm.customerRepo.customer().pointBalance)
        // A successful checkout is expected to leave no remote checkout behind.
        assertNull(dm.cartRepo.remoteCartItems().checkout)

        val order = dm.ordersRepo.getOrders(null, null).single().node
        assertEquals("Order #${order.orderNumber} placed", done.message)
        val line = order.lineItems.edges.single().node
        assertEquals("Sticker Pack" to 1, line.title to line.quantity)
        assertEquals("1 Test Way", order.shippingAddress.address1)
    }

    @Test
    fun checkoutRefusesOutOfStockLinesThenMissingPoints() = runBlocking {
        newAccount()
        dm.cartRepo.addRemoteItem(robot, 1)
        val checkout = dm.cartRepo.addRemoteItem(sticker, 1)!!
        shipTo(checkout)

        // The stock error is expected as a 400 whose nested data holds exactly one field error;
        // the points check is not reported while a line is out of stock.
        val (code, stock) = apiError { dm.checkoutRepo.checkout(googlePay(checkout.id.toString())) }
        assertEquals(400, code)
        val sub = stock.data.data.single()
        assertEquals(listOf("lineItems", "0", "quantity"), sub.field) // the review screen names line 0
        assertEquals("Robot Figure is out of stock", sub.message)

        // With the robot line removed only the sticker is left, and this account has earned no
        // points from plays, so the next refusal is expected to be about points.
        val left = dm.cartRepo.deleteRemote(robot, checkout)!!
        val (_, points) = apiError { dm.checkoutRepo.checkout(googlePay(left.id.toString())) }
        assertEquals("Not enough points", points.message)
    }

    @Test
    fun ordersAreFilteredByProcessedDate() = runBlocking {
        login(DEMO)
        val november = dm.ordersRepo.getOrders("2026-11-01T00:00:00Z", "2026-11-30T23:59:59Z").map { it.node }
        val seeded = november.single { it.processedAt.toString().startsWith("2026-11-20") }
        assertEquals(listOf("Bear Plush" to 1, "Capsule Keychain" to 2), seeded.lineItems.edges.map { it.node.title to it.node.quantity })
        assertEquals("1Z999AA10123456784", seeded.successfulFulfillments.single().trackingInfo.single().number)
        // A range with no orders is expected to give an empty list.
        assertEquals(listOf<Any>(), dm.ordersRepo.getOrders("2025-01-01T00:00:00Z", "2025-01-31T23:59:59Z"))
    }
}
