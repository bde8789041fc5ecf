/*
 * Drives the cart screen, its quantity picker, save-for-later, the checkout checks and the error
 * screen against the local server, signed in through CartTestApp before each test. Test data is
 * written straight to the server or local store through the DataManager's cartRepo inside
 * runBlocking. Each test then opens the screen and waits on the view model's cartItems LiveData,
 * or on the repositories, before reading rows. Checkout tests change fields on the stored User and
 * the cart count in preferences to pick which check fires.
 */
package gacha.feature.cart

import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.raltevo.gacha.feature.revieworder.ErrorDialog
import com.raltevo.gacha.feature.revieworder.ReviewOrderFragment
import gacha.common.data.model.LoginRequest
import gacha.common.data.model.RegisterRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.UserDtoMapper
import gacha.common.data.model.cart.CartItem
import gacha.common.presentation.navigation.CartErrorScreen
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.feature.cart.CartTestApp.dm
import gacha.feature.cart.CartTestApp.idleUntil
import gacha.feature.cart.CartTestApp.variantId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import gacha.common.data.model.User
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CartTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() {
        // Tests read dm.pref.user with !! straight away, so signIn must leave a stored user with a
        // token.
        CartTestApp.start()
        CartTestApp.signIn()
    }

    /**
     * Blocks until the item is in the server's cart; the screen only picks it up on its next load.
     */
    private fun add(variant: Int, quantity: Int) = runBlocking { dm.cartRepo.addRemoteItem(variantId(variant), quantity) }

    private fun openCart(): CartFrag {
        val activity = CartTestApp.open(CartScreen())
        val cart = CartTestApp.top(activity) as CartFrag
        // A non-null cartItems value means the first load from the server has finished.
        idleUntil { cart.vm.cartItems.value != null }
        return cart
    }

    /**
     * Returns only the attached children, which are the rows laid out on screen, not every item in
     * the adapter.
     */
    private fun CartFrag.rows(id: Int) = requireView().findViewById<RecyclerView>(id).let { list -> List(list.childCount) { list.getChildAt(it) } }

    /** Taps the first row's quantity (of the cart, or [list]) and picks [quantity] in the picker, as a user does. */
    private fun CartFrag.pickQuantity(quantity: Int, list: Int = R.id.rvCart) {
        // Clicks the first row's quantity, waits for the dialog's view, sets the NumberPicker
        // value directly and confirms.
        rows(list)[0].findViewById<View>(R.id.quantityView).performClick()
        val activity = requireActivity() as AppCompatActivity
        idleUntil { CartTestApp.dialog(activity)?.view != null }
        val sheet = CartTestApp.dialog(activity)!!.requireView()
        sheet.findViewById<NumberPicker>(R.id.picker).value = quantity
        sheet.findViewById<View>(R.id.btnDone).performClick()
    }

    private fun View.text(id: Int) = findViewById<AppTextView>(id).text.toString()

    @Test
    fun cartListsItsItemsAndTheSavedOnes() {
        add(3004, 2)
        add(3015, 1)
        runBlocking {
            // Pairs the item with the cart's checkout, which deleteRemote needs as an argument.
            val saved = dm.cartRepo.remoteCartItems().let { cart -> cart.items.single { it.variantId == variantId(3015) } to cart.checkout!! }
            // Removing the item from the server cart and storing it locally is what a
            // saved-for-later item looks like to the screen.
            dm.cartRepo.deleteRemote(saved.first.variantId, saved.second)
            dm.cartRepo.saveOrUpdateLocal(saved.first, null)
        }
        val cart = openCart()

        // Only the first item's quantity of 2 remains in the server cart, so the title and the
        // stored count both read 2.
        assertEquals("Cart (2)", cart.requireView().text(R.id.tvTitle))
        assertEquals(listOf("Bear Plush"), cart.rows(R.id.rvCart).map { it.text(R.id.tvTitle) })
        assertEquals(listOf("Capsule Keychain"), cart.rows(R.id.rvSaved).map { it.text(R.id.tvTitle) })
        assertEquals("2", cart.rows(R.id.rvCart)[0].text(R.id.quantityView))
        assertEquals(2, dm.pref.cartCount)
    }

    @Test
    fun quantityChangesAndZeroRemovesTheItem() {
        add(3004, 1)
        val cart = openCart()

        // Picks 3 and waits for the view model to reload with quantity 3; the stored count then
        // follows.
        cart.pickQuantity(3)
        idleUntil { cart.vm.cartItems.value!!.singleOrNull()?.quantity == 3 }
        assertEquals("3", cart.rows(R.id.rvCart)[0].text(R.id.quantityView))
        assertEquals(3, dm.pref.cartCount)

        // Picking 0 removes the item, so both the view model and the server cart end up empty.
        cart.pickQuantity(0)
        idleUntil { cart.vm.cartItems.value!!.isEmpty() }
        assertEquals(0, dm.pref.cartCount)
        assertEquals(0, runBlocking { dm.cartRepo.remoteCartItems() }.items.size)
    }

    /** A saved item's quantity changes for an account with no checkout yet: saved items need none. */
    @Test
    fun savedItemQuantityChangesWithoutACheckout() {
        // A new account is registered and logged in for its token, then the backend user is
        // fetched. Nothing is added to the server cart, so there is no checkout.
        runBlocking {
            val email = "cart${System.nanoTime()}@gacha.example"
            dm.shopifyAuthRepo.register(RegisterRequest(email, "Cara", "Cart", "password1"))
            dm.pref.shopifyToken = dm.shopifyAuthRepo.login(LoginRequest(email, "password1"))
            dm.pref.user = UserDtoMapper().map(dm.authRepo.shopifyAuth(ShopifyAuthRequest(null, dm.pref.appsFlyerId)), null)
            // A LOCAL item, the type saved items have.
            dm.cartRepo.saveOrUpdateLocal(CartItem(title = "Bear Plush", variantId = variantId(3004), quantity = 1, price = "8.00", availableQuantity = 5, type = CartItem.Type.LOCAL), null)
        }
        val cart = openCart()
        cart.pickQuantity(3, R.id.rvSaved)
        // The new quantity is checked in the local store, where saved items live.
        idleUntil { runBlocking { dm.cartRepo.localCartItems() }.singleOrNull()?.quantity == 3 }
    }

    @Test
    fun itemIsSavedForLaterAndMovedBack() {
        add(3004, 1)
        val cart = openCart()

        // The same button saves a cart row and moves a saved row back; the saved list shows it as
        // "Move to cart".
        cart.rows(R.id.rvCart)[0].findViewById<AppButton>(R.id.btnMoveItem).performClick()
        idleUntil { cart.vm.cartItems.value!!.singleOrNull()?.type == CartItem.Type.LOCAL }
        assertEquals(0, runBlocking { dm.cartRepo.remoteCartItems() }.items.size)
        idleUntil { cart.rows(R.id.rvSaved).size == 1 }
        assertEquals("Move to cart", (cart.rows(R.id.rvSaved)[0].findViewById<AppButton>(R.id.btnMoveItem)).text)

        cart.rows(R.id.rvSaved)[0].findViewById<AppButton>(R.id.btnMoveItem).performClick()
        idleUntil { cart.vm.cartItems.value!!.singleOrNull()?.type == CartItem.Type.REMOTE }
        assertEquals(listOf(variantId(3004)), runBlocking { dm.cartRepo.remoteCartItems() }.items.map { it.variantId })
        // The local store is polled, since it may empty only after the view model already shows
        // the item as REMOTE.
        idleUntil { runBlocking { dm.cartRepo.localCartItems() }.isEmpty() }
    }

    /**
     * Opens the cart, taps checkout and returns the screen or dialog shown.
     */
    private fun checkout(change: User.() -> Unit = {}): Any? {
        // the user as MainActivity reloads it from the server (no longer -1 points), then this step's change
        dm.pref.user = dm.pref.user!!.apply { pointBalance = -1 }
        val cart = openCart()
        // -1 marks the stored user as stale. Waiting for another value shows the reload has
        // written the server's user, so the change applied next is not overwritten.
        idleUntil { dm.pref.user!!.pointBalance != -1 }
        dm.pref.user = dm.pref.user!!.apply(change)
        val activity = cart.requireActivity() as AppCompatActivity
        cart.requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).performClick()
        // Waits until either a dialog or a new top screen appears, and returns the dialog if there
        // is one.
        idleUntil { CartTestApp.dialog(activity) != null || CartTestApp.top(activity) !== cart }
        return CartTestApp.dialog(activity) ?: CartTestApp.top(activity)
    }

    @Test
    fun checkoutChecksSizeStockPhoneAndPointsInThatOrder() {
        add(3004, 1)
        dm.pref.cartCount = 98
        // Phone and points would also fail, so the ErrorDialog shows that the count limit is
        // checked before them.
        dm.pref.user = dm.pref.user!!.apply { phoneVerified = false; pointBalance = 1 }
        // the cart's load sets the count again from the server: the limit is checked on a full cart
        val cart = openCart()
        dm.pref.cartCount = 98
        cart.requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).performClick()
        idleUntil { CartTestApp.dialog(cart.requireActivity() as AppCompatActivity) != null }
        assertTrue(CartTestApp.dialog(cart.requireActivity() as AppCompatActivity) is ErrorDialog)

        add(3003, 1)
        // With variant 3003 added, the stock check shows the out-of-stock text; the item is then
        // deleted so that the next check can fire.
        assertEquals(getString(R.string.Item_out_of_stock), (checkout() as CartErrorDialog).requireView().text(R.id.noEnoughPointsMessageTextView))
        runBlocking { dm.cartRepo.remoteCartItems().let { c -> dm.cartRepo.deleteRemote(variantId(3003), c.checkout!!) } }

        // An unverified phone opens the add-phone screen and sets the verifyPhone flag.
        assertTrue(checkout() is gacha.feature.adduserphone.AddPhoneNumberFragment)
        assertTrue(dm.pref.verifyPhone)

        // A verified phone with a balance of 1 shows the points error with "1" as the balance.
        assertEquals("1", (checkout { phoneVerified = true; pointBalance = 1 } as CartErrorDialog).requireView().text(R.id.tvPoints))

        // A verified phone with the server's balance passes every check and reaches review order.
        assertTrue(checkout { phoneVerified = true } is ReviewOrderFragment)
    }

    private fun getString(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Lets a navigation the app asked for (the router waits 20 ms) take place. */
    private fun settle() = repeat(10) {
        Thread.sleep(100)
        idleUntil { true }
    }

    /** Back on the cart from the add-phone screen, a recreation by the system (rotation) does not reopen the phone screen. */
    @Test
    fun recreatedCartDoesNotReopenThePhoneScreen() {
        add(3004, 1)
        val phone = checkout { phoneVerified = false } as androidx.fragment.app.Fragment
        assertTrue(phone is gacha.feature.adduserphone.AddPhoneNumberFragment)
        val activity = phone.requireActivity() as AppCompatActivity
        // Back returns from the add-phone screen to the cart.
        activity.onBackPressed()
        idleUntil { CartTestApp.top(activity) is CartFrag }
        val recreated = TestApp.recreate(activity)
        // Gives any navigation queued by the recreated cart time to happen before the assertion.
        settle()
        assertTrue(CartTestApp.top(recreated) !is gacha.feature.adduserphone.AddPhoneNumberFragment)
    }

    /** A cart opened from a deep link checks out once; a later reload (an item saved for later) stays on the cart. */
    @Test
    fun deepLinkChecksOutOnlyOnce() {
        add(3004, 1)
        add(3015, 1)
        val activity = TestApp.open()
        // With checkoutDeepLinking true the cart goes on to checkout by itself, so the wait sees
        // the cart added but not on top.
        activity.navigateTo(CartScreen(checkoutDeepLinking = true))
        idleUntil { activity.supportFragmentManager.fragments.any { it is CartFrag } && CartTestApp.top(activity) !is CartFrag }
        activity.onBackPressed()
        idleUntil { CartTestApp.top(activity) is CartFrag }
        val cart = CartTestApp.top(activity) as CartFrag
        // Saving an item reloads the cart, and that reload must not trigger a second checkout.
        cart.rows(R.id.rvCart)[0].findViewById<AppButton>(R.id.btnMoveItem).performClick()
        idleUntil { cart.vm.cartItems.value!!.any { it.type == CartItem.Type.LOCAL } }
        settle()
        assertTrue(CartTestApp.top(activity) is CartFrag)
    }

    @Test
    fun errorScreenTellsWhyCheckoutIsBlocked() {
        // 1200 points are shown grouped as "1,200", while cartTotal 1500 appears in the message
        // ungrouped.
        val activity = CartTestApp.open(CartErrorScreen(type = CartErrorDialogType.NO_ENOUGH_POINTS.value, points = 1200, cartTotal = 1500))
        val view = CartTestApp.top(activity)!!.requireView()
        assertEquals("1,200", view.text(R.id.tvPoints))
        assertEquals("Your cart costs 1500 points, more than you have.", view.text(R.id.noEnoughPointsMessageTextView))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.noEnoughPointsMessageTextView2).visibility)

        // The out-of-stock type with null points hides the generic toolbar.
        val outOfStock = CartTestApp.top(CartTestApp.open(CartErrorScreen(type = CartErrorDialogType.ITEM_OUT_OF_STOCK.value, points = null, cartTotal = 0)))!!.requireView()
        assertEquals(activity.getString(R.string.Item_out_of_stock), outOfStock.text(R.id.noEnoughPointsMessageTextView))
        assertEquals(View.GONE, outOfStock.findViewById<View>(R.id.layoutToolbarGeneric).visibility)
    }

    @Test
    fun closedCartLeavesNoListenerBehind() {
        add(3004, 1)
        val activity = TestApp.open()
        // Reads FragmentManager's private listener list by reflection, so the test depends on that
        // field name in the AndroidX fragment library in use.
        val listeners = androidx.fragment.app.FragmentManager::class.java.getDeclaredField("mBackStackChangeListeners").apply { isAccessible = true }
        val count = { (listeners.get(activity.supportFragmentManager) as List<*>).size }
        val before = count()
        activity.navigateTo(CartScreen())
        idleUntil { CartTestApp.top(activity) is CartFrag }
        activity.onBackPressed()
        idleUntil { activity.supportFragmentManager.fragments.none { it is CartFrag } }
        // An equal count means the closed cart removed every back-stack listener it had added.
        assertEquals(before, count())
    }
}
