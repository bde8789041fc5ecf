/*
 * Checks the sign-in paths against the local server. login(DEMO) from DataTest stores the token
 * and the user, after which the backend customer, the storefront customer and the stored
 * preferences must all agree. Registering, registering twice, a wrong password and a locked
 * account each assert the exact error message or HTTP code.
 */
package gacha.common.data

import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.HttpException

class AuthDataTest : DataTest() {

    @Test
    fun loginStoresTheTokenAndReadsTheCustomer() {
        val user = login(DEMO)
        assertTrue(dm.pref.isAuthenticated)
        val me = runBlocking { dm.customerRepo.customer() }
        assertEquals(DEMO, me.email)
        assertEquals(user.id, me.id)
        // The account's only access token is the one stored at login.
        assertEquals(dm.pref.shopifyToken, me.accessTokens!!.single().token)
        // The stored diamond balance and points mirror the server's customer record.
        assertEquals(me.tokenBalance, dm.pref.userDiamonds.value)
        assertEquals(me.pointBalance, dm.pref.user!!.pointBalance)
        val customer = runBlocking { dm.shopifyAuthRepo.get(dm.pref.shopifyToken) }
        assertEquals("Dana" to "Demo", customer.name to customer.lastName)
    }

    @Test
    fun registerMakesAnAccountWithTheWelcomeDiamonds() {
        // nanoTime makes the email unique for each run.
        val email = "r${System.nanoTime()}@test.example"
        val customer = runBlocking { dm.shopifyAuthRepo.register(RegisterRequest(email, "Rita", "Reg", PASSWORD)) }
        assertEquals(email to "Rita", customer!!.email to customer.firstName)
        val user = login(email)
        assertEquals(100, user.tokenBalance)
        // A new account starts with one unclaimed notification bonus.
        assertEquals(1, user.unclaimedNotificationBonuses!!.size)
        val again = runCatching { runBlocking { dm.shopifyAuthRepo.register(RegisterRequest(email, "Rita", "Reg", PASSWORD)) } }
        // A second registration with the same email fails with the server's message.
        assertEquals("Email has already been taken", again.exceptionOrNull()!!.message)
    }

    @Test
    fun wrongPasswordAndLockedAccountFail() {
        val email = newAccount()
        dm.pref.shopifyToken = ""
        val wrong = runCatching { runBlocking { dm.shopifyAuthRepo.login(LoginRequest(email, "wrong-pass")) } }
        assertEquals("Unidentified customer", wrong.exceptionOrNull()!!.message)

        // The storefront login of the locked account succeeds; the refusal comes from the backend
        // sign-in.
        dm.pref.shopifyToken = runBlocking { dm.shopifyAuthRepo.login(LoginRequest("locked@gacha.example", PASSWORD)) }
        try {
            runBlocking { dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId)) }
            fail("a locked account signed in")
        } catch (e: HttpException) {
            // The backend refuses the locked account with HTTP 403.
            assertEquals(403, e.code())
            assertTrue(e.message!!.contains("403")) // what the login screen looks for
        }
    }
}
