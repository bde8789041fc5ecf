/*
 * Shows the shop's collections as tabs over a ViewPager of product pages and keeps the tab strip
 * and the pager on the same position through the view model. After the view is created, observers
 * are registered and the collection order list is requested. Each order list that arrives starts a
 * collection load, and each loaded result rebuilds the tabs and the pager adapter from the order
 * list sorted by order. Tab taps write selectedTab, whose observer moves the pager, while page
 * swipes call selectTab. An optional deep-link collection id chooses the first page shown, with
 * index 0 as the fallback.
 */
package gacha.feature.shop

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.shopify.buy3.Storefront
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.CollectionOrderItem
import gacha.common.presentation.navigation.v2.ScreenWithTopAndBottomBars
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.tablayout.AppTabLayout
import gacha.common.presentation.ui.tablayout.TabNavigation
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.feature.shop.di.injectFeature
import kotlinx.android.synthetic.main.frag_shop.*
import org.koin.android.viewmodel.ext.android.getViewModel

class ShopFrag : BaseFrag<ShopViewModel>(), HasToolbar, ScreenWithTopAndBottomBars {

    companion object {
        const val TAG = "ShopFrag"

        fun newInstance(deepLinkingCollectionId: String? = null): ShopFrag {
            return ShopFrag().apply {
                // The id is kept in a plain property and later compared with each collection id's
                // string form; null or empty opens the first tab.
                this@apply.deepLinkingCollectionId = deepLinkingCollectionId
            }
        }
    }

    override val vm: ShopViewModel by lazy { getViewModel<ShopViewModel>() }
    override var layoutId = R.layout.frag_shop
    override val toolbarColor: Int
        get() = R.color.shop_theme_color

    var deepLinkingCollectionId: String? = null

    private lateinit var adapter: TabsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the feature's dependencies are registered first; vm is
        // lazy and is resolved only on first use.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun onSwipeRefresh() {
        // Does nothing until showCollectionPager has built the adapter; instantiateItem returns
        // the page already at the selected position.
        if (::adapter.isInitialized && adapter.count > 0) {
            val frag: CategoryProductsFragment = adapter.instantiateItem(vpCategories, tabLayout.selectedTabPosition) as CategoryProductsFragment
            frag.loadProducts()
        }
    }

    var tabNavigation: TabNavigation? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment implementing TabNavigation takes precedence over the activity, and the
        // result is null if neither implements it; onDetach clears it again.
        tabNavigation =  when {
            parentFragment != null && parentFragment is TabNavigation -> parentFragment as TabNavigation
            activity != null -> activity as? TabNavigation
            else -> null
        }
    }

    override fun onStart() {
        super.onStart()
        vm.pref.checkoutIndex = 0
    }

    override fun onDetach() {
        super.onDetach()
        tabNavigation = null
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        observeVm()
        setupViewPager()
        setupTabLayoutListener()
        // Observers are registered first so the order list and the collections loaded after it
        // reach the UI.
        vm.loadCollectionsOrderList()
        tabNavigation?.navigateToTutorialIfNeeded()
    }

    private fun observeVm() {
        vm.collectionOrderList.observe(viewLifecycleOwner, Observer {
            // The emitted list is not used here; showCollectionTabs reads it back from
            // collectionOrderList.
            vm.loadCollections()
        })

        vm.result.onLoadCollections.observe(viewLifecycleOwner, Observer { collections ->
            showCollectionTabs(collections.map {it.collection})
        })

        vm.selectedTab.observe(viewLifecycleOwner, Observer { position ->
            vpCategories.currentItem = position
        })

        vm.onQueryModeChange.observe(viewLifecycleOwner, Observer { type ->
            when (type) {
                QueryMode.COLLECTION -> {
                    tabLayout.visible()
                }
                // Only the collection mode is supported
                else -> throw IllegalStateException()
            }
        })
    }

    private fun setupViewPager() {
        vpCategories.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.v("state", state.toString())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.v("state", position.toString())

            }

            override fun onPageSelected(position: Int) {
                // Selecting the tab sets selectedTab, and its observer sets currentItem to the
                // page that is already current, so the loop stops there.
                selectTab(position = position)
            }
        })
    }

    private fun setupTabLayoutListener() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                vm.selectedTab.value = tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun showCollectionPager(orderByList: List<CollectionOrderItem>) {
        adapter = TabsPagerAdapter(childFragmentManager, orderByList, vm.dm.pref.hideOutOfStock)
        vpCategories.adapter = adapter
        // Keeps up to three pages on each side of the current one alive.
        vpCategories.offscreenPageLimit = 3

        if (orderByList.isNotEmpty()) {
            if (!deepLinkingCollectionId.isNullOrEmpty()) {
                // Example: a deep-link id "123" that matches the collection at index 2 opens tab
                // 2, while an id with no match opens tab 0.
                val index = adapter.collection.indexOfFirst { it.id.toString() == deepLinkingCollectionId }
                if (index != -1) {
                    selectTab(index)
                } else {
                    selectTab(0)
                }
            } else {
                selectTab(0)
            }
        }
    }

    private fun selectTab(position: Int) {
        val tab = tabLayout.getTabAt(position)
        // getTabAt returns null for a position with no tab, and the safe call then skips the
        // selection; the analytics event is logged at once, not after the 100 ms delay.
        Handler().postDelayed({
            tab?.select()
        }, 100)
        val params = HashMap<String, String>()
        // The name is only added when it is non-null, so the event can be logged with empty
        // params.
        adapter.collection[position].name?.let { params["collection_name"] = it }
        vm.logEvent("SHOP_COLLECTION_SELECTED", params)
    }

    private fun showCollectionTabs(collections: List<Storefront.Collection>) {
        tabLayout.visible()
        tabLayout.removeAllTabs()
        // This also removes the listener added in doOnViewCreated, so it is registered again
        // before the new tabs are added.
        tabLayout.clearOnTabSelectedListeners()

        // Labels and pages follow this sorted order list, not the collections argument; when the
        // list is null, the tab strip stays empty and the pager is left unchanged.
        val collectionOrderList = vm.collectionOrderList.value?.sortedBy { it.order }

        setupTabLayoutListener()

        collectionOrderList?.forEach {
            // A collection with no name gets an empty tab label.
            tabLayout.addTab(tabLayout.newTab(it.name ?: ""))
        }

        collectionOrderList?.let {
            showCollectionPager(it)
            vm.cacheCollectionIdListInMemory(it)
        }
    }
}
