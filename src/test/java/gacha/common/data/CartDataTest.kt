/*
 * Drives the cart repository against the server DataTest starts, each test from a new account.
 * Remote lines are added, replaced, removed and read back, a refused variant surfaces the server's
 * message, and local lines are saved, merged and deleted. The remote test chains its calls, so
 * each step takes the checkout the step before it returned.
 */
package gacha.common.data

import com.shopify.buy3.Storefront
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.totalQty
import kotlinx.coroutines.runBlocking
import localserver.gid
import org.junit.Assert.assertEquals
import org.junit.Test

class CartDataTest : DataTest() {
    private val sticker = gid("ProductVariant", 3016)
    private val bear = gid("ProductVariant", 3004)

    /**
     * Flattens a checkout into variant id to quantity, so a variant added twice must already be
     * merged into one line; with duplicate keys associate keeps only the last.
     */
    private fun Storefront.Checkout.lines() = lineItems.edges.associate { it.node.variant.id.toString() to it.node.quantity }

    @Test
    fun remoteCartAddsReplacesAndRemovesLines() = runBlocking {
        newAccount()
        val repo = dm.cartRepo
        repo.addRemoteItem(sticker, 1)
        // A second add of the same variant is expected to sum the quantities, 1 + 2 = 3, rather
        // than add a line or replace it.
        repo.addRemoteItem(sticker, 2)
        val checkout = repo.addRemoteItem(bear, 1)!!
        assertEquals(mapOf(sticker to 3, bear to 1), checkout.lines())
        // Unlike addRemoteItem, this call sets the line to the given quantity, so 3 becomes 5.
        val replaced = repo.addRemoteItemToExistingCart(checkout, sticker, 5)!!
        assertEquals(mapOf(sticker to 5, bear to 1), replaced.lines())
        val removed = repo.deleteRemote(bear, replaced)!!
        assertEquals(mapOf(sticker to 5), removed.lines())

        val cart = repo.remoteCartItems()
        assertEquals(removed.id, cart.checkout!!.id)
        val item = cart.items.single()
        assertEquals(listOf("Sticker Pack", "2.00", sticker), listOf(item.title, item.price, item.variantId))
        assertEquals(5 to CartItem.Type.REMOTE, item.quantity to item.type)
        assertEquals(item.priceInPoints() * 5, item.totalPrice) // price times quantity, not quantity squared
    }

    @Test
    fun aNewCartTheServerRefusesFailsWithItsError() = runBlocking {
        newAccount()
        // Any Throwable is caught, so only the message is checked, not the exception type.
        val error = try {
            dm.cartRepo.addRemoteItem(gid("ProductVariant", 9999), 1)
            null
        } catch (e: Throwable) {
            e
        }
        assertEquals("Variant is invalid", error?.message)
    }

    @Test
    fun localCartKeepsTheCustomersLinesInRoom() = runBlocking {
        newAccount()
        val repo = dm.cartRepo
        val a = CartItem(lineItemId = "l1", variantId = sticker, title = "Sticker Pack", price = "2.00", quantity = 1, type = CartItem.Type.REMOTE)
        val b = CartItem(lineItemId = "l2", variantId = bear, title = "Bear Plush", price = "8.00", quantity = 2, type = CartItem.Type.REMOTE)
        repo.saveOrUpdateLocal(a, null)
        repo.saveOrUpdateLocal(b, null)
        // Saving an existing line with a non-null quantity sets it, so 1 becomes 4. Saving b again
        // with null keeps its 2, so totalQty is 4 + 2 = 6.
        repo.saveOrUpdateLocal(a, 4)
        repo.saveOrUpdateLocal(b, null)
        val items = repo.localCartItems()
        assertEquals(mapOf("l1" to 4, "l2" to 2), items.associate { it.lineItemId to it.quantity })
        // Both lines were built as REMOTE, yet they are expected to be read back as LOCAL.
        assertEquals(setOf(CartItem.Type.LOCAL), items.map { it.type }.toSet())
        assertEquals(6, items.totalQty())
        repo.deleteLocal(a)
        assertEquals(listOf("Bear Plush"), repo.localCartItems().map { it.title })
    }
}
