/*
 * Exercises the saved-address screens against the data manager's address repository, with each
 * test starting the cart test app and signing in. The main test walks one address through the list
 * opened from settings, checking each step both on screen and in the repository's address data,
 * then adds a new address through the form and its state picker. The other tests check four
 * things: adding through the view model leaves the default alone, the list removes its back-stack
 * listener, a recreated delete dialog closes itself, and continuing from checkout after deleting
 * the chosen address is refused with a toast.
 */
package com.raltevo.gacha.feature.address

import android.view.View
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.shopify.buy3.Storefront
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppFormInput
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.feature.cart.CartTestApp
import gacha.feature.cart.CartTestApp.dm
import gacha.feature.cart.CartTestApp.idleUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentManager
import gacha.common.presentation.navigation.v2.navigateTo

/**
 * Addresses from the settings: list, make default, edit, delete with confirmation, add.
 */
@RunWith(RobolectricTestRunner::class)
class AddressesTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() {
        CartTestApp.start()
        CartTestApp.signIn()
    }

    /** An address in Texas for the signed-in customer, added on the server. */
    private fun addAddress(first: String, last: String, street: String, city: String, zip: String) = runBlocking {
        // The address is created through the repository with the stored token, not through the
        // screens.
        dm.shopifyAddressRepo.addAddress(dm.pref.shopifyToken, Storefront.MailingAddressInput().setFirstName(first)
            .setLastName(last).setAddress1(street).setCity(city).setProvince("Texas").setCountry("US").setZip(zip))
    }

    private fun addresses() = runBlocking { dm.shopifyAddressRepo.getAddresses(dm.pref.shopifyToken) }

    /**
     * Reads the name of each row the recycler has laid out, in child order.
     */
    private fun names(list: View) = list.findViewById<RecyclerView>(R.id.listAddress).let { rv ->
        List(rv.childCount) { rv.getChildAt(it).findViewById<AppTextView>(R.id.listItemAddressName).text.toString() }
    }

    @Test
    fun addressesAreListedMadeDefaultEditedDeletedAndAdded() {
        addAddress("Sam", "Second", "2 Side St", "Dallas", "75001")
        val activity = CartTestApp.open(ShippingAddressScreen(fromSettings = true))
        val list = CartTestApp.top(activity)!!.requireView()
        idleUntil { "Sam Second" in names(list) }
        // The row is the child at the name's index, so it stays usable only while the list keeps
        // the same views.
        val row = list.findViewById<RecyclerView>(R.id.listAddress).getChildAt(names(list).indexOf("Sam Second"))
        val sam = addresses().addresses!!.single { it.node.firstName == "Sam" }.node.id.toString()

        row.findViewById<AppImageView>(R.id.listItemAddressDefaultAddress).performClick()
        // Waits until the repository reports the tapped address as the default.
        idleUntil { addresses().defaultAddressId == sam }

        row.findViewById<AppImageView>(R.id.listItemAddressEdit).performClick()
        idleUntil { CartTestApp.top(activity) is AddShippingFragment }
        val form = CartTestApp.top(activity)!!.requireView()
        assertEquals("2 Side St", form.findViewById<AppFormInput>(R.id.fragmentAddAddress1Street).text)
        activity.onBackPressed()
        // Waiting for the very same view object shows the list was not rebuilt, so list and row
        // still point at live views.
        idleUntil { CartTestApp.top(activity)!!.view === list }
        // the confirmation the list shows over itself
        fun confirmation() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .lastOrNull { it is DeleteAddressConfirmationDialog && it.isAdded }

        // The delete dialog is found among the child fragments of the activity's fragments. Saying
        // no closes it and keeps the address.
        row.findViewById<AppImageView>(R.id.listItemAddressDelete).performClick()
        idleUntil { confirmation()?.view != null }
        confirmation()!!.requireView().findViewById<AppButton>(R.id.noButton).performClick()
        idleUntil { confirmation() == null }
        assertTrue("Sam Second" in names(list))
        // Saying yes removes the row and the address in the repository.
        row.findViewById<AppImageView>(R.id.listItemAddressDelete).performClick()
        idleUntil { confirmation()?.view != null }
        confirmation()!!.requireView().findViewById<AppButton>(R.id.yesButton).performClick()
        idleUntil { "Sam Second" !in names(list) }
        assertTrue(addresses().addresses!!.none { it.node.firstName == "Sam" })

        list.findViewById<AppButton>(R.id.buttonAddNewAddress).performClick()
        idleUntil { CartTestApp.top(activity) is AddShippingFragment }
        val add = CartTestApp.top(activity)!!.requireView()
        mapOf(R.id.fragmentAddShippingFirstName to "Kim", R.id.fragmentAddShippingLastName to "Third", R.id.fragmentAddAddress1Street to "3 Hill Rd",
            R.id.fragmentAddCity to "Houston", R.id.fragmentAddZip to "77001", R.id.fragmentAddPhone to "5125550111")
            .forEach { (id, text) -> add.findViewById<AppFormInput>(id).setText(text) }
        // the state through its field and the picker
        val adding = CartTestApp.top(activity)!!
        // The state field opens its picker as a child fragment of the form, which is used once it
        // has a view.
        add.findViewById<AppFormInput>(R.id.fragmentAddState).performClick()
        idleUntil { adding.childFragmentManager.fragments.lastOrNull()?.view != null }
        val sheet = adding.childFragmentManager.fragments.last().requireView()
        // The picker's value is the index of Texas in its displayed values.
        sheet.findViewById<NumberPicker>(R.id.picker).let { it.value = it.displayedValues.indexOf("Texas") }
        sheet.findViewById<View>(R.id.btnDone).performClick()
        idleUntil { add.findViewById<AppFormInput>(R.id.fragmentAddState).text == "Texas" }
        add.findViewById<AppButton>(R.id.fragmentAddShippingContinue).performClick()
        // Continuing returns to the same list, which must now show the new name.
        idleUntil { "Kim Third" in names(list) }
        assertTrue(addresses().addresses!!.any { it.node.address1 == "3 Hill Rd" })
    }


    @Test
    fun anAddressAddedWithoutTheDefaultFlagLeavesTheDefaultAsItIs() {
        val before = addresses().defaultAddressId
        // The view model is built directly on the data manager, with no screen.
        val vm = AddShippingViewModel(dm)
        vm.addShipping(Storefront.MailingAddressInput().setFirstName("Bill").setLastName("Payer").setAddress1("4 Bill Rd")
            .setCity("Austin").setProvince("Texas").setCountry("US").setZip("73301"))
        idleUntil { vm.onAddShipping.value == true }
        assertTrue(addresses().addresses!!.any { it.node.firstName == "Bill" })
        // The default id read before the add is unchanged after it.
        assertEquals(before, addresses().defaultAddressId)
    }

    @Test
    fun theListLeavesNoBackStackListenerBehindWhenItCloses() {
        val activity = TestApp.open()
        @Suppress("UNCHECKED_CAST")
        fun listeners() = (FragmentManager::class.java.getDeclaredField("mBackStackChangeListeners").apply { isAccessible = true }
            .get(activity.supportFragmentManager) as List<*>).size
        // Counts the fragment manager's private back-stack listeners through reflection, taken
        // here before the list opens.
        val before = listeners()
        activity.navigateTo(ShippingAddressScreen(fromSettings = true))
        idleUntil { CartTestApp.top(activity) is ShippingAddressFragment }
        activity.onBackPressed()
        idleUntil { CartTestApp.top(activity) !is ShippingAddressFragment }
        // After the list opens and closes, the count is back where it started.
        assertEquals(before, listeners())
    }

    @Test
    fun aDeleteConfirmationTheSystemRecreatesClosesWithoutItsCallback() {
        val controller = TestApp.track(Robolectric.buildActivity(FragmentActivity::class.java)
            .apply { get().setTheme(com.raltevo.gacha.R.style.AppTheme) }).setup()
        DeleteAddressConfirmationDialog(true) {}.show(controller.get().supportFragmentManager, "delete")
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation the test expects no fragment under the dialog's tag.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("delete"))
    }

    @Test
    fun aChosenAddressDeletedInCheckoutIsNotSent() {
        // a new player with one address, so the seeded customer keeps its own
        com.raltevo.gacha.feature.pickgame.GamesTestHost.newPlayer()
        // The new player's only address, which the checkout list preselects.
        addAddress("Pat", "Player", "5 Lone Rd", "Austin", "73301")
        // Opened not from settings, as in checkout.
        val activity = CartTestApp.open(ShippingAddressScreen(fromSettings = false))
        val list = CartTestApp.top(activity)!!.requireView()
        idleUntil { "Pat Player" in names(list) }
        fun row(name: String) = list.findViewById<RecyclerView>(R.id.listAddress).getChildAt(names(list).indexOf(name))
        fun confirmation() = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .lastOrNull { it is DeleteAddressConfirmationDialog && it.isAdded }
        // the preselected address, the only one, is deleted
        row("Pat Player").findViewById<AppImageView>(R.id.listItemAddressDelete).performClick()
        idleUntil { confirmation()?.view != null }
        confirmation()!!.requireView().findViewById<AppButton>(R.id.yesButton).performClick()
        idleUntil { "Pat Player" !in names(list) }
        list.findViewById<AppButton>(R.id.buttonContinue).performClick()
        idleUntil { true }
        // Continuing after the chosen address is deleted shows the please-select toast and stays
        // on the list.
        assertEquals(activity.getString(R.string.please_select_address), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(CartTestApp.top(activity) is ShippingAddressFragment)
    }
}
