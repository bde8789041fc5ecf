/*
 * Calls the data repositories on dm directly inside runBlocking, with no screens involved.
 * newAccount from DataTest gives each test its own account, so every balance checked follows from
 * that account's start. Within a test, each step's server response feeds the next step: the
 * address ids from addAddress go to updateDefaultAddress and deleteAddress, and the favorite
 * returned on add is matched on delete.
 */
package gacha.common.data

import com.shopify.buy3.Storefront
import gacha.common.data.model.VerifyPhoneNumberForUserRequest
import gacha.common.data.model.VerifyPhoneNumberRequest
import kotlinx.coroutines.runBlocking
import localserver.gid
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.random.Random

/** The backend jobs and the customer's storefront addresses, each on a new account (100 diamonds, 0 points). */
class AccountDataTest : DataTest() {

    @Test
    fun addressesAreAddedMadeDefaultAndDeleted() = runBlocking {
        newAccount()
        val token = dm.pref.shopifyToken
        val repo = dm.shopifyAddressRepo
        fun address(street: String) = Storefront.MailingAddressInput().setFirstName("Tess").setLastName("Tester")
            .setAddress1(street).setCity("Austin").setProvince("Texas").setCountry("United States").setZip("73301")
        val home = repo.addAddress(token, address("1 Home St"))!!
        val work = repo.addAddress(token, address("2 Work Ave"))!!
        // The first address added becomes the default.
        assertEquals(home.toString(), repo.getAddresses(token).defaultAddressId)

        repo.updateDefaultAddress(token, work)
        val both = repo.getAddresses(token)
        assertEquals(work.toString(), both.defaultAddressId)
        // The province is sent as the name Texas and comes back as the code TX.
        assertEquals(listOf("1 Home St" to "TX", "2 Work Ave" to "TX"), both.addresses!!.map { it.node.address1 to it.node.provinceCode })

        repo.deleteAddress(token, home)
        assertEquals(listOf("2 Work Ave"), repo.getAddresses(token).addresses!!.map { it.node.address1 })
        // The second delete throws, and the exception is caught and compared below.
        val refused = try { repo.deleteAddress(token, home); null } catch (e: Throwable) { e }
        assertEquals("Address does not exist", refused?.message) // the server's error, not Success
    }

    @Test
    fun playingSpendsDiamondsAndBonusesAreClaimed() = runBlocking {
        newAccount()
        // A new account has only the first game unlocked.
        assertEquals(listOf(true, false, false), dm.gameRepo.games().map { it.isUnlockedForUser })
        val play = dm.gameRepo.play("1")
        assertEquals(10, play.input)
        // Playing costs the input of 10, so the balance goes from 100 to 90.
        assertEquals(90, play.user!!.tokenBalance)
        // Points start at 0, so after one play they equal that play's output.
        assertEquals(play.output, play.user!!.pointBalance)

        assertEquals(listOf(5), dm.customerRepo.customer().unclaimedPlayBonuses!!.map { it.amount }) // day 1 of the login bonus
        val login = dm.gameRepo.claimAll()
        // Claiming the 5 from the login bonus raises the balance from 90 to 95.
        assertEquals(95, login.tokenBalance)
        assertEquals(0, login.unclaimedPlayBonuses!!.size)
        val gift = dm.gameRepo.claimAll("NOTIFICATION")
        // The notification bonus then raises it from 95 to 115, a bonus of 20.
        assertEquals(115, gift.tokenBalance)
        assertEquals(0, gift.unclaimedNotificationBonuses!!.size)
    }

    @Test
    fun rewardedVideoAddsItsDiamonds() = runBlocking {
        newAccount()
        // Claims the largest reward offered among the rewarded-ad settings.
        val reward = dm.customerRepo.rewardedAdsSettings().ads.maxOf { it.reward }
        assertEquals(100 + reward, dm.adsRewardRepo.claimVideoAdReward(reward).tokenBalance)
    }

    @Test
    fun favoritesAreAddedListedAndDeleted() = runBlocking {
        newAccount()
        val cat = gid("Product", 2004)
        val dragon = gid("Product", 2001)
        val favorite = dm.customerRepo.addFavoriteProduct(cat)
        dm.customerRepo.addFavoriteProduct(dragon)
        assertEquals(setOf(cat, dragon), dm.customerRepo.allFavoriteProducts().map { it.productId }.toSet())
        // Looking up one product returns only that product's favorite.
        assertEquals(listOf(favorite.id), dm.customerRepo.favoriteProduct(cat).map { it.id })

        // Deleting a favorite returns the favorite that was removed.
        assertEquals(favorite.id, dm.customerRepo.deleteFavoriteProduct(cat).id)
        assertEquals(listOf(dragon), dm.customerRepo.allFavoriteProducts().map { it.productId })
    }

    @Test
    fun notificationsAreListedThenAllRead() = runBlocking {
        newAccount()
        val welcome = dm.notificationsRepo.notificationsApi()
        assertEquals(setOf("Welcome!", "Star Catcher is open"), welcome.data.map { it.title }.toSet())
        // A new account has exactly two notifications, both unread.
        assertEquals(2 to setOf(false), welcome.total to welcome.data.map { it.isRead }.toSet())

        dm.notificationsRepo.readAllNotificationsApi()
        assertEquals(setOf(true), dm.notificationsRepo.notificationsApi().data.map { it.isRead }.toSet())
    }

    @Test
    fun phoneIsVerifiedByItsCodeAndHeldByOneAccount() = runBlocking {
        // A random seven-digit suffix keeps each run from reusing a number that an earlier run
        // already verified.
        val number = "+1555" + Random.nextInt(1_000_000, 9_999_999)
        newAccount()
        val sent = dm.customerRepo.verifyPhoneNumberIsValid(VerifyPhoneNumberRequest(number))
        assertEquals(number, sent.phone_number)
        // A wrong code leaves the verification pending, and the right code approves it.
        assertEquals("pending", dm.customerRepo.verifyPhoneNumberForUser(VerifyPhoneNumberForUserRequest(number, "000000")).status)
        assertEquals("approved", dm.customerRepo.verifyPhoneNumberForUser(VerifyPhoneNumberForUserRequest(number, "123456")).status)
        val me = dm.customerRepo.customer()
        assertEquals(true to number, me.phoneVerified to me.phoneNumber)

        newAccount()
        // apiError returns the HTTP code and the error body from the failed call.
        val (code, error) = apiError { dm.customerRepo.verifyPhoneNumberIsValid(VerifyPhoneNumberRequest(number)) }
        assertEquals(409, code)
        assertEquals("phone_number is existing", error.message) // the add-phone screen's "number exists"
    }
}
