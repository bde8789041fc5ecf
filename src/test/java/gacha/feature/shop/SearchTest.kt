/*
 * Drives the shop's search flow through real screens under Robolectric: the search page reached
 * from the shop toolbar, keyword and featured searches, the results page with its sort sheet,
 * recreation of that page and of its view, and the recent-keyword list of SearchViewModel. Each
 * test starts from ShopTestApp.start and ends with TestApp.finish. Most tests reach the search
 * page through openSearch, then read state back from ShopTestApp.dm's preferences and from the
 * titles in the result adapter's current list. Every wait goes through ShopTestApp.idleUntil, so a
 * timeout reports the errors posted and the screens shown.
 */
package gacha.feature.shop

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import gacha.common.presentation.navigation.SearchScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.feature.home.HomeTestApp
import gacha.feature.shop.search.SearchViewModel
import gacha.feature.shop.search.executedsearch.AlgoliaProductAdapter
import gacha.feature.shop.search.executedsearch.SearchResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import gacha.common.presentation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @After
    fun finishActivities() = TestApp.finish()

    @Before
    fun setUp() = ShopTestApp.start()

    /**
     * Reads only the children currently laid out, in order, so an index here is also the index of
     * the child to click.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Gives null while the adapter has no list submitted yet, which the wait conditions treat as
     * not done.
     */
    private fun results(activity: AppCompatActivity) =
        (activity.findViewById<RecyclerView>(R.id.rv_search_result).adapter as AlgoliaProductAdapter).currentList?.map { it.title }

    /** The results show [done] and their paging has settled: the page after the first came back empty. */
    private fun settled(activity: AppCompatActivity, done: (List<String>?) -> Boolean) = ShopTestApp.idleUntil {
        (ShopTestApp.top(activity) as? SearchResultFragment)?.vm?.nextPageCursor == 2 && done(results(activity))
    }

    /** The shop (which loads the collections and the searches), then the search page from the toolbar. */
    private fun openSearch(): AppCompatActivity {
        val activity = ShopTestApp.open(ShopScreen())
        // Waits for four collection tabs and for every featured search to hold its products; the
        // trailing "== true" treats a featured list that is still null as not ready.
        ShopTestApp.idleUntil {
            activity.findViewById<TabLayout>(R.id.tabLayout).tabCount == 4 &&
                ShopTestApp.dm.searchesRepo.featuredList().value?.all { it.algoliaProductViewModel.value != null } == true
        }
        activity.navigateTo(SearchScreen())
        // The safe call is needed because rv_featured is not in the window until the search page's
        // view exists.
        ShopTestApp.idleUntil { activity.findViewById<RecyclerView>(R.id.rv_featured)?.childCount == 2 }
        return activity
    }

    /** S3: suggested chips, the recent keywords (latest first) and the featured rows with their products. */
    @Test
    fun searchPageShowsSuggestedRecentAndFeatured() {
        // Stored oldest first: ["bear", "robot"] here is shown as ["robot", "bear"] below, latest
        // first.
        ShopTestApp.dm.pref.recentSearchKeywords = listOf("bear", "robot")
        val activity = openSearch()
        assertEquals(listOf("Dragon", "Plush"), activity.findViewById<RecyclerView>(R.id.rv_suggested).texts(R.id.search_cell_item_tv))
        assertEquals(listOf("robot", "bear"), activity.findViewById<RecyclerView>(R.id.rv_recent).texts(R.id.search_cell_item_tv))
        val featured = activity.findViewById<RecyclerView>(R.id.rv_featured)
        assertEquals(listOf("Best selling figures", "New plush"), featured.texts(R.id.search_cell_item_tv))
        ShopTestApp.idleUntil { featured.getChildAt(0).findViewById<RecyclerView>(R.id.horizontal_product_rv).childCount == 3 }
        // The points label reads "0" because start() leaves the user logged out.
        assertEquals("0", activity.findViewById<TextView>(R.id.tvPoints_search).text.toString())
    }

    /** S4: a keyword opens its results and becomes the latest recent search; a recent chip's "x" removes it. */
    @Test
    fun keywordSearchOpensResultsAndIsRemembered() {
        ShopTestApp.dm.pref.recentSearchKeywords = listOf("bear")
        val activity = openSearch()
        // The removal is asserted with no wait, so it must write the preference synchronously on
        // click.
        activity.findViewById<RecyclerView>(R.id.rv_recent).getChildAt(0).findViewById<View>(R.id.search_cell_item_remove).performClick()
        assertEquals(listOf<String>(), ShopTestApp.dm.pref.recentSearchKeywords)

        val field = activity.findViewById<EditText>(R.id.etSearch)
        field.setText("dragon")
        // Simulates the keyboard's search key on the field.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        ShopTestApp.idleUntil { ShopTestApp.top(activity) is SearchResultFragment && results(activity)?.size == 2 }
        // Only "dragon" remains, since "bear" was removed above.
        assertEquals(listOf("dragon"), ShopTestApp.dm.pref.recentSearchKeywords)
        assertEquals("2 results", activity.findViewById<TextView>(R.id.tvSearchResultsCount).text.toString())
    }

    /** S5: a featured search opens with its collection and sort; the sheet re-sorts and clears; no match shows the text. */
    @Test
    fun resultsSortFilterAndNoResult() {
        val activity = openSearch()
        val featured = activity.findViewById<RecyclerView>(R.id.rv_featured)
        // The second featured row is "New plush"; its "try" button opens the results with that
        // search's collection and sort.
        featured.getChildAt(1).findViewById<View>(R.id.search_cell_item_try).performClick()
        settled(activity) { it?.size == 2 }
        // "New plush": the Plush collection, newest first
        assertEquals(listOf("Cat Plush", "Bear Plush"), results(activity))
        val count = activity.findViewById<TextView>(R.id.tvSearchResultsCount)
        assertEquals("2 results", count.text.toString())
        assertEquals("Plush", activity.findViewById<RecyclerView>(R.id.rv_quick_filters).texts(R.id.tv_sort_type_name).first())

        // The sort sheet is a dialog, so it is taken from ShadowDialog rather than from the
        // activity.
        activity.findViewById<View>(R.id.bn_filter_ll).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val sorts = sheet.findViewById<RecyclerView>(R.id.lv_sort_types)
        ShopTestApp.idleUntil { "Price: low to high" in sorts.texts(R.id.tv_sort_type_name) }
        // Clicks the row whose text matches, relying on texts() keeping child order.
        sorts.getChildAt(sorts.texts(R.id.tv_sort_type_name).indexOf("Price: low to high")).performClick()
        sheet.findViewById<View>(R.id.tv_sort_done).performClick()
        // Price ascending reverses the newest-first order: Bear Plush before Cat Plush.
        settled(activity) { it == listOf("Bear Plush", "Cat Plush") }

        activity.findViewById<View>(R.id.bn_filter_ll).performClick()
        // The identity check makes sure a new sheet is showing, not the one used for the sort.
        ShopTestApp.idleUntil { ShadowDialog.getLatestDialog().let { it !== sheet && it.isShowing } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_clear_filters).performClick()
        // Clearing drops the collection filter, so the results widen from 2 to 8.
        settled(activity) { it?.size == 8 }
        assertEquals(-1, ShopTestApp.dm.pref.savedSortIndex)

        // The results page has its own etSearch, so the field is taken from the top fragment's
        // view; "!!" fails the test if nothing is shown.
        val page = ShopTestApp.top(activity)!!.requireView()
        val field = page.findViewById<EditText>(R.id.etSearch)
        field.setText("zzz")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val noResult = page.findViewById<View>(R.id.tv_no_search_result_messages)
        ShopTestApp.idleUntil { noResult.visibility == View.VISIBLE }
    }

    /** The results page recreated by the system (rotation) runs its search again. */
    @Test
    fun recreatedResultsSearchAgain() {
        // Runs the shop feature's injection, since this test shows the results fragment directly
        // with HomeTestApp.show instead of through openSearch.
        gacha.feature.shop.di.injectFeature()
        val activity = HomeTestApp.show(SearchResultFragment.newInstance("dragon", null, null))
        // Takes a fragment rather than an activity, so the same check works on the instance
        // rebuilt after recreation.
        val results = { page: Fragment -> (page.requireView().findViewById<RecyclerView>(R.id.rv_search_result).adapter as AlgoliaProductAdapter?)?.currentList?.size }
        val first = activity.supportFragmentManager.fragments.single { it is SearchResultFragment } as SearchResultFragment
        // Paging has settled once the next cursor is 2, as in settled(), before the activity is
        // recreated.
        ShopTestApp.idleUntil { results(first) == 2 && first.vm.nextPageCursor == 2 }
        val page = TestApp.recreate(activity).supportFragmentManager.fragments.single { it is SearchResultFragment }
        // Two results on the rebuilt instance show that it ran the "dragon" search again.
        ShopTestApp.idleUntil { results(page) == 2 }
    }

    /** A results page whose view is made anew (detached, attached again) shows each filter chip once. */
    @Test
    fun resultsViewMadeAnewShowsEachFilterOnce() {
        val activity = openSearch()
        activity.findViewById<RecyclerView>(R.id.rv_featured).getChildAt(1).findViewById<View>(R.id.search_cell_item_try).performClick()
        settled(activity) { it?.size == 2 }
        val page = ShopTestApp.top(activity) as SearchResultFragment
        // Recomputed on each call from the page's current view, because detaching replaces that
        // view.
        val chips = { listOf(R.id.rv_quick_filters, R.id.rv_filter_by_points_types).map { page.requireView().findViewById<RecyclerView>(it).adapter!!.itemCount } }
        val before = chips()
        // Detach then attach with commitNow destroys the fragment's view and builds a new one
        // while keeping the same fragment instance.
        activity.supportFragmentManager.beginTransaction().detach(page).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(page).commitNow()
        settled(activity) { it?.size == 2 }
        // Equal counts show the chips were not added a second time when the new view was set up.
        assertEquals(before, chips())
    }

    /** Recent searches keep the five latest, the latest last; a repeated keyword moves to the end. */
    @Test
    fun recentSearchesKeepTheFiveLatest() {
        // The view model is built directly on the data manager, with no screen.
        val vm = SearchViewModel(ShopTestApp.dm)
        // Trace: a to e fill the five slots; f drops the oldest a, giving b,c,d,e,f; the repeated
        // c leaves its place and goes to the end, giving b,d,e,f,c.
        listOf("a", "b", "c", "d", "e", "f", "c").forEach { vm.updateRecentSearch(it) }
        assertEquals(listOf("b", "d", "e", "f", "c"), ShopTestApp.dm.pref.recentSearchKeywords)
        vm.deleteRecentSearchItem("e")
        // Deleting "e" leaves the others in order: b,d,f,c.
        assertEquals(listOf("b", "d", "f", "c"), ShopTestApp.dm.pref.recentSearchKeywords)
        // A deletion does not bring back "a", the keyword dropped earlier for exceeding five.
        assertTrue(ShopTestApp.dm.pref.recentSearchKeywords.none { it == "a" })
    }
}
