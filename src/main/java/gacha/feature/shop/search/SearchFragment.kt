/*
 * Drives the shop search screen: a points header, a text search box and three chip or card lists
 * (suggested, recent, featured). On view creation the header and recent section are bound from
 * stored preferences, then vm.loadSearches() starts loading and observeVM subscribes to the view
 * model's LiveData. Every tap path logs an event through vm.logSearchEvents before navigating to
 * SearchResultScreen or ProductDetailsScreen. Typed queries, suggested chips and recent chips also
 * pass their text to vm.updateRecentSearch. The recent section is rebuilt whenever
 * userRecentSearchKeywords emits, which is how stored keyword changes reach the screen.
 */
package gacha.feature.shop.search

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.meldavik.android.common.extension.clearText
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible

import gacha.common.data.domain.be.search.SearchType
import gacha.common.data.model.SearchData
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.SearchResultScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.custom.ClearableEditText
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toggleGone
import gacha.feature.shop.R
import gacha.feature.shop.di.injectFeature
import gacha.feature.shop.search.featured.FeaturedSearchItemAdapter

import java.text.DecimalFormat

import org.koin.android.viewmodel.ext.android.viewModel

internal class SearchFragment : BaseFrag<SearchViewModel>(), FullScreen {

    /**
     * Resolved lazily by Koin on first access, so the first use of vm comes after injectFeature
     * has run in onCreate.
     */
    override val vm: SearchViewModel by viewModel()

    override var layoutId: Int = R.layout.fragment_search

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so this feature's injection is in place before the base
        // class's creation logic runs.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        initSearchHeader()

        // Binds from the current preference value right away; the observer registered in observeVM
        // binds again when LiveData delivers its current value.
        bindRecentSearchSection()

        vm.loadSearches()
        observeVM()
    }

    private fun initSearchHeader() {
        requireView().findViewById<LottieAnimationView>(R.id.pionts_lav).playAnimation()
        val pointsTextView: AppTextView = requireView().findViewById(R.id.tvPoints_search)
        // Groups thousands using the default locale, e.g. 1234567 shows as "1,234,567" in English
        // locales. The resource default is used when there is no user or no pointBalance.
        val formatter = DecimalFormat("#,###")
        pointsTextView.text = formatter.format(
            (vm.pref.user?.pointBalance
                ?: resources.getInteger(R.integer.default_diamond_balance)).toDouble()
        )

        requireView().findViewById<ClearableEditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A blank search box does nothing, so an empty query never reaches recent
                // searches, logging or navigation.
                if (v.text.isNotEmpty()) {
                    vm.updateRecentSearch(v.text.toString())
                    vm.logSearchEvents("SEARCH_QUERY_EXECUTE",
                        searchQuery = v.text.toString())
                    navigateTo(this,
                        SearchResultScreen(query = v.text.toString()))
                    // Cleared only after navigation is requested, so the query text is read before
                    // the box is emptied.
                    v.clearText()
                }
            }

            // Returning false leaves the IME action unconsumed, so the default editor handling
            // still runs.
            false
        }

        requireView().findViewById<AppCompatImageButton>(R.id.search_back).setOnClickListener {
            onBackNavigation()
        }

        requireView().findViewById<LottieAnimationView>(R.id.search_mascot).playAnimation()
    }

    private fun observeVM() {
        // A new FlexboxLayoutManager is set on each emission and wraps chips left to right into
        // rows. A null list keeps the old adapter, but both the list and its title are hidden for
        // null or empty lists.
        vm.suggestedSearchList.observe(viewLifecycleOwner) { list ->
            val layoutManager = FlexboxLayoutManager(context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                alignItems = AlignItems.FLEX_START
                justifyContent = JustifyContent.FLEX_START
            }

            requireView().findViewById<RecyclerView>(R.id.rv_suggested).apply {
                this.layoutManager = layoutManager

                list?.let {
                    // A suggested chip carries its own sort and categoryId into the results screen
                    // alongside the title as query.
                    adapter = SearchItemsAdapter(it, this@SearchFragment) { searchItem ->
                        vm.updateRecentSearch(searchItem.title)
                        vm.logSearchEvents("SEARCH_SUGGESTED_TAPPED",
                            productId = searchItem.id,
                            searchQuery = searchItem.title)
                        navigateTo(this@SearchFragment, SearchResultScreen(
                            query = searchItem.title,
                            sort = searchItem.sort,
                            categoryId = searchItem.categoryId))
                    }
                }
            }.toggleGone(list.isNullOrEmpty().not())

            requireView().findViewById<AppTextView>(R.id.search_suggested_title_tv)
                .toggleGone(list.isNullOrEmpty().not())
        }

        vm.pref.userRecentSearchKeywords.observe(viewLifecycleOwner) {
            bindRecentSearchSection()
        }

        // The list is hidden first and then shown only when the emitted list has items. The
        // adapter is replaced only for a non-null list.
        vm.featuredSearchList.observe(viewLifecycleOwner) { list ->
            requireView().findViewById<RecyclerView>(R.id.rv_featured).gone()
            requireView().findViewById<RecyclerView>(R.id.rv_featured).layoutManager =
                LinearLayoutManager(context)

            requireView().findViewById<RecyclerView>(R.id.rv_featured).toggleGone(list.isNullOrEmpty().not())

            list?.let {
                requireView().findViewById<RecyclerView>(R.id.rv_featured).adapter =
                    FeaturedSearchItemAdapter(this@SearchFragment,
                        viewLifecycleOwner,
                        list) { product ->
                        vm.logProductSelectedEvent(product)
                        // The isFromSearch flag marks product details opened from this screen, as
                        // opposed to checkout or favorites.
                        navigateTo(this@SearchFragment,
                            ProductDetailsScreen(
                                productId = product.id,
                                isFromCheckout = false, isFromFavorites = false, isFromSearch = true))
                    }.apply {
                        onTrySearchClicked = { searchItem ->
                            tryFeaturedSearch(searchItem)
                        }
                    }
            }
        }
    }

    private fun tryFeaturedSearch(searchItem: SearchData) {
        vm.logSearchEvents("SEARCH_FEATURED_TAPPED",
            productId = searchItem.id,
            searchQuery = searchItem.title)
        // The empty query means results depend only on sort and categoryId, and nothing is added
        // to recent searches on this path.
        navigateTo(this, SearchResultScreen(query = "",
            sort = searchItem.sort,
            categoryId = searchItem.categoryId))
    }

    private fun bindRecentSearchSection() {

        // Both views start hidden, so an empty keyword list, such as after the last one is
        // deleted, leaves the whole recent section hidden.
        requireView().findViewById<RecyclerView>(R.id.rv_recent).gone()
        requireView().findViewById<AppTextView>(R.id.search_recent_title_tv).gone()

        val keywords = vm.pref.recentSearchKeywords.toMutableList()

        // toMutableList never returns null, so this is just an emptiness check.
        if (keywords.isNullOrEmpty().not()) {
            val layoutManager = FlexboxLayoutManager(context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                alignItems = AlignItems.FLEX_START
                justifyContent = JustifyContent.FLEX_START
            }

            requireView().findViewById<RecyclerView>(R.id.rv_recent).apply {
                this.layoutManager = layoutManager
                visible()
            }

            requireView().findViewById<AppTextView>(R.id.search_recent_title_tv).visible()

            bindRecentSearchAdapter()
        }
    }

    private fun bindRecentSearchAdapter() {
        // The list is reversed so the last stored keyword is listed first, e.g. stored
        // ["a","b","c"] shows c, b, a.
        val searchRecentKeywords = vm.pref.recentSearchKeywords.toMutableList().map {
            SearchData(title = it,
                type = SearchType.RECENT.name)
        }.reversed()

        requireView().findViewById<RecyclerView>(R.id.rv_recent).apply {
            adapter = SearchItemsAdapter(searchRecentKeywords, this@SearchFragment) {
                vm.updateRecentSearch(it.title)
                vm.logSearchEvents("SEARCH_RECENT_TAPPED", searchQuery = it.title)
                navigateTo(this@SearchFragment, SearchResultScreen(query = it.title))
            }.apply {
                // Deletion only logs and calls the view model; the chips change when the observed
                // keywords emit and bindRecentSearchSection runs again.
                onItemDeleted = {
                    vm.logSearchEvents("SEARCH_RECENT_DELETE", searchQuery = it.title)
                    vm.deleteRecentSearchItem(it.title)
                }
            }
        }
    }
}
