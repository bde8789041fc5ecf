/*
 * Robolectric tests of the favorites screen: the grid of favorites added through the customer
 * repository, removal with the heart, opening a product, the empty dialog, and removal of the back
 * stack listener when the screen closes. Each test runs after ShopTestApp.start and signIn and
 * ends with TestApp.finish closing its activities. Every step that depends on loading or
 * navigation waits in ShopTestApp.idleUntil for something it can see, such as a child count or the
 * top fragment, before it asserts. The listener test reads a private FragmentManager field by
 * reflection and compares its size before the screen opens and after it closes.
 */
package gacha.feature.favorite

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import gacha.common.data.model.ListState
import gacha.common.presentation.navigation.FavoritesScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.dialog.empty.EmptyDialog
import gacha.feature.productdetail.ProductDetailFrag
import gacha.feature.shop.ShopFrag
import gacha.feature.shop.ShopTestApp
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() {
        ShopTestApp.start()
        ShopTestApp.signIn()
    }

    /** F1: the account's favorites in a grid; the heart removes one, a tap opens the product's details. */
    @Test
    fun favoritesGridRemovesAFavoriteAndOpensAProduct() {
        runBlocking {
            // The two favorites are stored on the account before the screen opens, so the first
            // load must show exactly two cells.
            listOf(2003, 2005).forEach { ShopTestApp.dm.customerRepo.addFavoriteProduct(ShopTestApp.productId(it)) }
        }
        val activity = ShopTestApp.open(FavoritesScreen())
        val grid = activity.findViewById<RecyclerView>(R.id.rv)
        ShopTestApp.idleUntil { grid.visibility == View.VISIBLE && grid.childCount == 2 }
        // The screen loads its list on opening and again when its back stack entry lands: both
        // loads end before the heart is tapped, so neither brings the removed favorite back.
        val vm = (ShopTestApp.top(activity) as FavoritesFrag).vm
        // Waits until no child job of the view model's scope is still active; the !! means the
        // test fails if viewModelScope carries no Job.
        ShopTestApp.idleUntil { vm.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }
        assertEquals(ListState.SELECTED, ShopTestApp.dm.pref.favoriteState)

        // Tapping the heart must shrink the grid to one cell and leave one favorite in the
        // repository, so the removal reaches the account and not only the list.
        grid.getChildAt(0).findViewById<View>(R.id.ivFavoriteProduct).performClick()
        ShopTestApp.idleUntil { grid.childCount == 1 }
        assertEquals(1, runBlocking { ShopTestApp.dm.customerRepo.allFavoriteProducts() }.size)

        grid.getChildAt(0).performClick()
        ShopTestApp.idleUntil { ShopTestApp.top(activity) is ProductDetailFrag }
    }

    /** Closed favorites leave no back stack listener behind on the activity. */
    @Test
    fun closedFavoritesLeaveNoListenerBehind() {
        val activity = ShopTestApp.open(ShopScreen())
        // mBackStackChangeListeners is a private field of the AndroidX FragmentManager; if it is
        // renamed, getDeclaredField throws NoSuchFieldException and the test fails.
        val listeners = FragmentManager::class.java.getDeclaredField("mBackStackChangeListeners").apply { isAccessible = true }
        val count = { (listeners.get(activity.supportFragmentManager) as List<*>).size }
        val before = count()
        activity.navigateTo(FavoritesScreen())
        ShopTestApp.idleUntil { ShopTestApp.top(activity) is FavoritesFrag }
        // This account has no favorites, so the empty dialog appears; waiting for its view makes
        // the close happen only after the screen has fully opened.
        ShopTestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is EmptyDialog && it.view != null } }
        activity.findViewById<View>(R.id.btnFaVClose).performClick()
        ShopTestApp.idleUntil { activity.supportFragmentManager.fragments.none { it is FavoritesFrag } }
        // Equal counts mean that any listener the screen added when it opened was removed when it
        // closed.
        assertEquals(before, count())
    }

    /** F1: no favorites shows the empty dialog, whose action leads to the shop. */
    @Test
    fun noFavoritesShowsTheEmptyDialog() {
        val activity = ShopTestApp.open(FavoritesScreen())
        ShopTestApp.idleUntil { activity.supportFragmentManager.fragments.any { it is EmptyDialog && it.view != null } }
        // With nothing stored, the preference records EMPTY_SELECTED, where the grid test saw
        // SELECTED.
        assertEquals(ListState.EMPTY_SELECTED, ShopTestApp.dm.pref.favoriteState)
        val dialog = activity.supportFragmentManager.fragments.first { it is EmptyDialog }
        // btnAction is taken from the common presentation module's R, not from this feature's R.
        dialog.requireView().findViewById<View>(gacha.common.presentation.R.id.btnAction).performClick()
        ShopTestApp.idleUntil { ShopTestApp.top(activity) is ShopFrag }
    }
}
