package gacha.feature.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import gacha.common.presentation.navigation.ShopScreen
import gacha.feature.home.HomeTestApp
import gacha.feature.productdetail.ProductDetailFrag
import gacha.feature.shop.search.executedsearch.AlgoliaProductAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = ShopTestApp.start()

    private fun TabLayout.titles() = (0 until tabCount).map {
        getTabAt(it)!!.customView!!.findViewById<TextView>(gacha.common.presentation.R.id.tv_title).text.toString()
    }

    /** S1: one tab per collection of the order list, in its order, with the first selected. */
    @Test
    fun collectionTabsFollowTheOrderList() {
        val activity = ShopTestApp.open(ShopScreen())
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        ShopTestApp.idleUntil { tabs.tabCount == 4 && tabs.selectedTabPosition == 0 }
        assertEquals(listOf("Figures", "Plush", "Apparel", "Accessories"), tabs.titles())
        val frag = ShopTestApp.top(activity) as ShopFrag
        assertEquals(0, frag.vm.pref.checkoutIndex)
    }

    /** S1: a deep link opens its collection's tab. */
    @Test
    fun deepLinkSelectsItsCollection() {
        val activity = ShopTestApp.open(ShopScreen(deepLinkingCollectionId = "1003"))
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        ShopTestApp.idleUntil { tabs.tabCount == 4 && tabs.selectedTabPosition == 2 }
    }

    /** A category page recreated by the system (rotation) still loads its own collection. */
    @Test
    fun recreatedCategoryPageKeepsItsCollection() {
        val first = CategoryProductsFragment.newInstance("1001")
        val activity = HomeTestApp.show(first)
        // paging settled (the page cursor is shared) before the recreation
        ShopTestApp.idleUntil { first.requireView().findViewById<RecyclerView>(R.id.rvProducts).childCount == 3 && first.vm.nextPageCursor == 2 }
        val page = TestApp.recreate(activity).supportFragmentManager.fragments.single { it is CategoryProductsFragment }
        ShopTestApp.idleUntil { page.requireView().findViewById<RecyclerView>(R.id.rvProducts).childCount == 3 }
    }

    /** S2: a collection's products, best selling first, refresh on pull, a tap opens the product. */
    @Test
    fun categoryShowsItsProductsAndOpensOne() {
        val activity = ShopTestApp.open(ShopScreen())
        val category = { ShopTestApp.top(activity)!!.childFragmentManager.fragments.filterIsInstance<CategoryProductsFragment>().first { it.collection == "1001" } }
        // shown, and paging settled: the page after the first came back empty
        ShopTestApp.idleUntil { runCatching { category().view!!.findViewById<RecyclerView>(R.id.rvProducts).childCount == 3 && category().vm.nextPageCursor == 2 }.getOrDefault(false) }
        val list = category().requireView().findViewById<RecyclerView>(R.id.rvProducts)
        val adapter = list.adapter as AlgoliaProductAdapter
        assertEquals(listOf("Dragon Figure", "Robot Figure", "Dragon Statue Limited"), adapter.currentList!!.map { it.title })
        // the dragon is discounted (12.00 from 15.00), the robot is out of stock
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tv_discount_Price).visibility)
        assertEquals("20% OFF", list.getChildAt(0).findViewById<TextView>(R.id.tv_badge_label).text.toString())
        assertEquals("Out of stock", list.getChildAt(1).findViewById<TextView>(R.id.tv_badge_label).text.toString())
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.tv_discount_Price).visibility)

        val refresh = category().requireView().findViewById<SwipeRefreshLayout>(R.id.shopRefresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        ShopTestApp.idleUntil { !refresh.isRefreshing && list.childCount == 3 }

        list.getChildAt(0).performClick()
        ShopTestApp.idleUntil { ShopTestApp.top(activity) is ProductDetailFrag }
    }
}
