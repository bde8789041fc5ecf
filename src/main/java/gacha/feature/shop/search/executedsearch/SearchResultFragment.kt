/*
 * Shows product search results in a two-column grid and lets the user narrow them with collection
 * quick filters, point-range filters and a sort choice. The launch arguments (query, category id,
 * sort name) set the view model's saved sort index and checked quick filter, then a search runs.
 * Each search asks the view model for a paged list, which is observed into the grid adapter, while
 * a count observer switches between the list and the no-results message. The two FilterOption
 * lists back both the inline horizontal rows and the bottom-sheet dialog. Inline changes search at
 * once, while dialog changes wait for Done or Clear.
 */
package gacha.feature.shop.search.executedsearch

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.v2.FullScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toggleGone
import gacha.feature.shop.R
import gacha.feature.shop.search.executedsearch.filter.FilterOption
import gacha.feature.shop.search.executedsearch.filter.MultiOptionSelectAdapter
import gacha.feature.shop.search.executedsearch.sort.SortOption
import gacha.feature.shop.search.executedsearch.sort.SortTypesArrayAdapter
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.fragment_search_result.*
import kotlinx.android.synthetic.main.sort_types_bottom_sheet.view.*
import org.koin.android.viewmodel.ext.android.getViewModel

class SearchResultFragment : BaseFrag<SearchResultViewModel>(), FullScreen {
  /**
   * Resolved lazily through Koin, so the view model is fetched on first access rather than when
   * the fragment is constructed.
   */
  override val vm by lazy { getViewModel<SearchResultViewModel>() }
  override var layoutId: Int = R.layout.fragment_search_result
  /**
   * Read from the arguments on each access; null when there are no arguments or newInstance stored
   * a null for the key.
   */
  private val searchCategoryId: String? get() = arguments?.getString(ARG_CATEGORY_ID)
  private val searchQuery: String? get() = arguments?.getString(ARG_QUERY)
  private val searchSortType: String? get() = arguments?.getString(ARG_SORT_TYPE)
  /**
   * Point-range options with indices 0 to 5, rebuilt on each view by initPriceFiltersOption.
   */
  val priceFilters = arrayListOf<FilterOption>()
  /**
   * One option per collection, rebuilt on each view by initQuickFiltersOption.
   */
  val quickFilters = arrayListOf<FilterOption>()
  // Made anew with each view: a layout manager serves one RecyclerView at a time.
  lateinit var quickFiltersLayoutManager: LinearLayoutManager
  /**
   * Assigned in setupFilterByPointsLayout; the inline points callback and onFilterDialogDoneAction
   * scroll it, so that setup must run before either.
   */
  lateinit var pointsFiltersLayoutManager: LinearLayoutManager

  /**
   * Lazy, so one adapter serves the fragment; loadProducts reattaches it to the grid on every
   * paged list emission.
   */
  private val adapter by lazy {
    AlgoliaProductAdapter(this) {
            onSelectProduct(it)
    }
  }

  /**
   * Logs the selection before navigating, and opens the details screen flagged as coming from
   * search.
   */
  private fun onSelectProduct(productVm: AlgoliaProductViewModel) {
    vm.logProductSelectedEvent(productVm)
    navigateTo(ProductDetailsScreen(productId = productVm.id, isFromCheckout = false, isFromFavorites = false, isFromSearch = true))
  }
  /**
   * Assigned in doOnViewCreated; before that, the ?.invoke calls skip it.
   */
  var onUpdateSearchCount: ((Int) -> Unit)? = null
  /**
   * lateinit: a new dialog is built on each filter-button tap, so reading it before the first tap
   * throws.
   */
  private lateinit var sortDialog: BottomSheetDialog

  override fun doOnViewCreated() {
    super.doOnViewCreated()
    initSearchHeader()
    // Hides the count label at zero; getQuantityString picks the plural form from the count and
    // also formats it in, so 1 gives the singular text.
    onUpdateSearchCount = {
      tvSearchResultsCount.toggleGone(it != 0)
      tvSearchResultsCount.text = resources.getQuantityString(R.plurals.result_count, it, it)
    }
    // two-column grid
    rv_search_result.layoutManager = GridLayoutManager(context, 2)

    // Only fills the box; startSearch runs the search itself.
    searchQuery?.let { query ->
      etSearch.setText(query)
    }

    // Both option lists must be filled before startSearch, which checks the quick filter for the
    // category id, and before the setup methods wrap them in adapters.
    initQuickFiltersOption()
    initPriceFiltersOption()

    startSearch()
    val quickFilterAdapter = setupQuickFiltersLayout()
    val filterByPointsAdapter = setupFilterByPointsLayout()
    val sortTypesAdapter = setupSortAdapter()


    observeVm()
    // Styles the button from the filters and sort that startSearch just restored.
    toggleFilterButton()
    // Every tap rebuilds the dialog and its adapters, so it opens on the current checked state.
    bn_filter_ll.setOnClickListener {
      setupSortDialog(quickFilterAdapter, filterByPointsAdapter, sortTypesAdapter)

      // sortDialog is assigned only when context is non-null. onFilterDialogDoneAction also
      // needs it set before it dismisses.
      sortDialog.show()
    }
    bn_filter_ll.visible()
    search_result_rl.visible()
  }
  

  /**
   * Neutral styling only when there are no quick filters, no numeric filters and no saved sort;
   * anything else gives white text and the theme tint. Without a context, the neutral branch
   * changes nothing and the active branch only sets the text colour.
   */
  private fun toggleFilterButton() {
    if ((vm.selectedQuickFilters.isEmpty() && vm.numericFilters.isEmpty() && vm.pref.savedSortIndex == -1)) {
      context?.let {
        bn_filter_tv.setTextColor(resources.getColor(R.color.new_theme_settings))
        bn_filter_ll.setBackgroundTintList(null)
        bn_filter_ll.background = context?.resources?.getDrawable(R.drawable.bg_filter_button)
        iv_filter_down_arrow.setColorFilter(
                ContextCompat.getColor(it,
                        gacha.common.presentation.R.color.grey_filter_btn), PorterDuff.Mode.SRC_IN)
      }
    } else {
      bn_filter_tv.setTextColor(Color.WHITE)
      context?.let {
        ViewCompat.setBackgroundTintList(bn_filter_ll,
                ContextCompat.getColorStateList(it, gacha.common.presentation.R.color.new_theme_settings))
        iv_filter_down_arrow.setColorFilter(
                ContextCompat.getColor(it,
                        gacha.common.presentation.R.color.white), PorterDuff.Mode.SRC_IN)
      }
    }
  }

  private fun initPriceFiltersOption() {
    // Point ranges become price ranges through pntToUsdFx. At a rate of 0.5, "50 to 150 points"
    // gives "price:25.0 TO 75.0". With no metadata or rate, the list stays empty and the dialog
    // hides the points section. A new view starts the list afresh.
    priceFilters.clear()
    // The last option is open-ended and uses "price >" instead of a TO range, so at a rate of 0.5
    // it gives "price > 200.0".
    vm.dm.pref.metadata?.pntToUsdFx?.toDouble()?.let { pointToUsd ->

      priceFilters.addAll(mutableListOf(
              FilterOption(
                      getString(R.string.under_50_points),
                      0,
                      filterValue = "price:${0 * pointToUsd} TO ${50 * pointToUsd}"
              ),
              FilterOption(
                      getString(R.string.from_50_to_150_points),
                      1,
                      filterValue = "price:${50 * pointToUsd} TO ${150 * pointToUsd}"
              ),
              FilterOption(
                      getString(R.string.from_150_to_250_points),
                      2,
                      filterValue = "price:${150 * pointToUsd} TO ${250 * pointToUsd}"
              ),
              FilterOption(
                      getString(R.string.from_250_to_300_points),
                      3,
                      filterValue = "price:${250 * pointToUsd} TO ${300 * pointToUsd}"

              ),
              FilterOption(
                      getString(R.string.from_300_to_400_points),
                      4,
                      filterValue = "price:${300 * pointToUsd} TO ${400 * pointToUsd}"
              ),


              FilterOption(
                      getString(R.string.from_400_and_higher_points),
                      5,
                      filterValue = "price > ${400 * pointToUsd}"
              )

      ))
    }
  }

  private fun initQuickFiltersOption() {
    // The list position becomes the option index. A null name gives an empty label, and a null id
    // gives "collections:". A new view starts the list afresh.
    quickFilters.clear()
    // If the repository returns null, the list stays empty and the dialog hides its quick-filter
    // section.
    vm.dm.searchesRepo.collectionIdList()?.forEachIndexed { index, collectionOrderItem ->
      quickFilters.add(FilterOption(collectionOrderItem.name ?: "", index, "collections:${collectionOrderItem.id ?: ""}"))
    }
  }

  /**
   * An unknown or null sort name gives -1, meaning unsorted. The first quick filter whose filter
   * value contains the category id as a substring is checked, the view model gets all checked
   * values, and a search runs only if a query was passed.
   */
  private fun startSearch() {
    vm.pref.savedSortIndex = vm.sortOptions.find { it.name == searchSortType }?.index ?: -1
    quickFilters.find { searchCategoryId?.let { id -> it.filterValue.contains(id) } == true }?.isChecked = true
    vm.selectedQuickFilters = quickFilters.filter { it.isChecked == true }.map { it.filterValue }
    searchQuery?.let { query -> searchProducts(query) }
  }

  private fun initSearchHeader() {
    pionts_lav.playAnimation()
    // Groups thousands, so a balance of 12345 shows as "12,345"; without a user it falls back to
    // the default balance resource.
    tvPoints_search.text =
            DecimalFormat("#,###").format((vm.pref.user?.pointBalance
                    ?: resources.getInteger(R.integer.default_point_balance)).toDouble())
    // Clearing the box clears the count, closes the keyboard and leaves the screen.
    etSearch.setOnClearListener {
      tvSearchResultsCount.text = ""
      hideSoftKeyboard()
      onBackNavigation()
    }
    // Only the IME search action with non-empty text logs, searches and records a recent search.
    // Returning false leaves the editor's default handling of the action in place.
    etSearch.setOnEditorActionListener { v, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (v.text.isNotEmpty()) {
          v.text.toString().let {
            vm.logSearchEvents("SEARCH_QUERY_EXECUTE", searchQuery = it)
            searchProducts(it)
            vm.updateRecentSearch(it)

          }
        }
      }
      false
    }
    search_back.setOnClickListener {
      onBackNavigation()
    }
    search_mascot.playAnimation()
  }

  /**
   * Resets the count to 0 (hiding the label) until the observer reports the new total. The saved
   * sort value is used as a position in sortOptions, and -1 means no sort.
   */
  private fun searchProducts(query: String) {
    onUpdateSearchCount?.invoke(0)
    vm.searchQuery = query

    val index = vm.pref.savedSortIndex
    if (index != -1) {
      loadProducts(vm.sortOptions[index])
    } else {
      loadProducts()
    }
  }

  /**
   * Each call observes a new LiveData tied to the view lifecycle; the grid gets the adapter on the
   * first emission.
   */
  private fun loadProducts(sortOption: SortOption? = null) {
    vm.loadSearchProductsPaged(sortOption = sortOption)
            .observe(viewLifecycleOwner, Observer {
              rv_search_result.adapter = adapter
              adapter.submitList(it)
            })
  }

  private fun observeVm() {
    // Only a count of exactly zero shows the message and hides the list; a null count keeps the
    // list visible. The filter rows and count label become visible on the first emission.
    vm.result.searchResultsCount.observe(viewLifecycleOwner, Observer {
      onUpdateSearchCount?.invoke(it)

      //zero results
      tv_no_search_result_messages.toggleGone(it != null && it == 0)
      //null or non-zero
      rv_search_result.toggleGone(!(it != null && it == 0))

      quick_filters_tv.visible()
      rv_quick_filters.visible()
      filter_by_pointstitle_tv.visible()
      rv_filter_by_points_types.visible()
      tvSearchResultsCount.visible()
    })
  }

  /**
   * A selection stores the option's index, and -1 clears the sort. A repeat of the current index
   * does nothing. Outside dialog mode it searches at once; in dialog mode it waits for Done.
   */
  private fun setupSortAdapter(): SortTypesArrayAdapter {
    val adapter = SortTypesArrayAdapter(vm.sortOptions)
    adapter.onItemSelected = {
      if (vm.pref.savedSortIndex != it) {
        vm.pref.savedSortIndex = if (it != -1)
          vm.sortOptions[it].index
        else -1
        if (!adapter.isDialogMode) {
          vm.searchQuery?.let { query -> searchProducts(query) }
        }
      }
    }
    // Preselects the restored sort so it appears chosen.
    adapter.selectedPosition = vm.pref.savedSortIndex

    return adapter
  }

  private fun setupFilterByPointsLayout(): MultiOptionSelectAdapter {
    val filterByPointsAdapter = MultiOptionSelectAdapter(priceFilters, false)
    // Every toggle recomputes numericFilters from all checked options, not just the toggled one,
    // so two checked ranges give two filter values.
    filterByPointsAdapter.onItemSelected = { _ ->
      vm.numericFilters =
              filterByPointsAdapter.dataSource.filter { option -> option.isChecked == true }
                      .map { item ->
                        item.filterValue
                      }
      toggleFilterButton()
      if (!filterByPointsAdapter.isDialogMode) {
        vm.searchQuery?.let { query -> searchProducts(query) }

        //scroll the horizontal list back to the first item
        pointsFiltersLayoutManager.scrollToPosition(0)
      }
    }

    rv_filter_by_points_types.adapter = filterByPointsAdapter
    // Created here before any callback can scroll it.
    pointsFiltersLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    rv_filter_by_points_types.layoutManager = pointsFiltersLayoutManager
    return filterByPointsAdapter
  }

  private fun setupQuickFiltersLayout(): MultiOptionSelectAdapter {
    val quickFiltersAdapter = MultiOptionSelectAdapter(quickFilters, false)
    // Same flow as the points row: all checked values become selectedQuickFilters, and outside
    // dialog mode it searches and scrolls back to the start.
    quickFiltersAdapter.onItemSelected = { _ ->
      vm.selectedQuickFilters = quickFiltersAdapter.dataSource.filter { option -> option.isChecked == true }
              .map { item ->
                item.filterValue
              }
      toggleFilterButton()
      if (!quickFiltersAdapter.isDialogMode) {
        vm.searchQuery?.let { query -> searchProducts(query) }

        //scroll the horizontal list back to the first item
        quickFiltersLayoutManager.scrollToPosition(0)
      }
    }

    rv_quick_filters.adapter = quickFiltersAdapter
    quickFiltersLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    rv_quick_filters.layoutManager = quickFiltersLayoutManager
    return quickFiltersAdapter
  }

  override fun onBackNavigation() {
    super.onBackNavigation()
    // Leaving resets the saved sort, so the next search starts unsorted.
    vm.pref.savedSortIndex = -1
  }


  private fun setupSortDialog(
    quickFilterAdapter: MultiOptionSelectAdapter,
    filterByPointsAdapter: MultiOptionSelectAdapter,
    sortTypesAdapter: SortTypesArrayAdapter?
  ) {
    // Inflated without a parent; the dialog becomes its host through setContentView.
    val sortTypesView = this.layoutInflater.inflate(R.layout.sort_types_bottom_sheet, null)
    context?.let { context ->
      sortDialog = BottomSheetDialog(context)
      sortDialog.setContentView(sortTypesView)
      // Reads BottomSheetDialog's private "behavior" field by reflection to force the sheet fully
      // open; if the Material library names it differently, getDeclaredField throws
      // NoSuchFieldException.
      val field = sortDialog.javaClass.getDeclaredField("behavior")
      field.isAccessible = true
      val behavior = field.get(sortDialog) as BottomSheetBehavior<*>
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
      behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        // Any drag snaps the sheet back to expanded, so swiping cannot collapse or hide it.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
          //prevent dialog from being closed
          if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
          }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
      })
    }
    //quick filters
    val layoutManager = FlexboxLayoutManager(context)
    layoutManager.flexWrap = FlexWrap.WRAP
    layoutManager.flexDirection = FlexDirection.ROW
    layoutManager.alignItems = AlignItems.FLEX_START
    layoutManager.justifyContent = JustifyContent.FLEX_START
    // Dialog-mode adapter: a toggle updates the view model filters and the button, but does not
    // search. The inline option with the same label gets the same checked state and the inline
    // list is re-sorted; with duplicate labels only the first match changes, and no match makes
    // first throw.
    val quickFiltersDialogAdapter = MultiOptionSelectAdapter(quickFilterAdapter.dataSource, true)
    quickFiltersDialogAdapter.onItemSelected = { option ->
      vm.selectedQuickFilters = quickFiltersDialogAdapter.dataSource.filter { checkedOption -> checkedOption.isChecked == true }
              .map { item ->
                item.filterValue
              }
      toggleFilterButton()
      quickFilterAdapter.dataSource.first { firstOption -> firstOption.label == option.label }.isChecked = option.isChecked
      quickFilterAdapter.toggleSorting()
    }

    // The section is hidden when there are no collection options.
    quickFiltersDialogAdapter.dataSource.run {
      sortTypesView.quick_filters_tv.toggleGone(this.isNotEmpty())
      sortTypesView.rv_quick_filters.toggleGone(this.isNotEmpty())
      sortTypesView.rv_quick_filters.layoutManager = layoutManager
      sortTypesView.rv_quick_filters.adapter = quickFiltersDialogAdapter
    }
    //filter by points
    val filterLayoutManager = FlexboxLayoutManager(context)
    filterLayoutManager.flexWrap = FlexWrap.WRAP
    filterLayoutManager.flexDirection = FlexDirection.ROW
    filterLayoutManager.alignItems = AlignItems.FLEX_START
    filterLayoutManager.justifyContent = JustifyContent.FLEX_START
    // Mirrors the quick-filter dialog adapter for point ranges, writing numericFilters and syncing
    // the inline points row by label.
    val filterPointsDialogAdapter = MultiOptionSelectAdapter(filterByPointsAdapter.dataSource, true)
    filterPointsDialogAdapter.onItemSelected = { option ->
      vm.numericFilters = filterPointsDialogAdapter.dataSource.filter { checkedOption -> checkedOption.isChecked == true }
              .map { item ->
                item.filterValue
              }
      toggleFilterButton()
      filterByPointsAdapter.dataSource.first { firstOption ->
        firstOption.label == option.label
      }
              .isChecked = option.isChecked
      filterByPointsAdapter.toggleSorting()
    }

    // The section is hidden when the points list is empty, as it is when the metadata has no rate.
    filterPointsDialogAdapter.dataSource.run {
      sortTypesView.filter_by_pointstitle_tv.toggleGone(this.isNotEmpty())
      sortTypesView.rv_filter_by_points_types.toggleGone(this.isNotEmpty())
      sortTypesView.rv_filter_by_points_types.layoutManager = filterLayoutManager
      sortTypesView.rv_filter_by_points_types.adapter = filterPointsDialogAdapter
    }
    //sort by
    sortTypesAdapter?.run {
      val sortByFlexboxLayoutManager = FlexboxLayoutManager(context)
      sortByFlexboxLayoutManager.flexWrap = FlexWrap.WRAP
      sortByFlexboxLayoutManager.flexDirection = FlexDirection.ROW
      sortByFlexboxLayoutManager.alignItems = AlignItems.FLEX_START
      sortByFlexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
      sortTypesView.quick_sorts_title_tv.toggleGone(itemCount != 0)
      sortTypesView.lv_sort_types.toggleGone(itemCount != 0)
      sortTypesView.lv_sort_types.adapter = sortTypesAdapter
      sortTypesView.lv_sort_types.layoutManager = sortByFlexboxLayoutManager
    }
    // Done applies the dialog's choices: it refreshes the inline rows, closes the sheet and
    // searches again.
    sortTypesView.tv_sort_done.setOnClickListener {
      onFilterDialogDoneAction(filterByPointsAdapter, quickFilterAdapter)
    }
    // Clear unchecks every option, drops both filter lists and the saved sort, then behaves like
    // Done, so the search reruns with no filters.
    sortTypesView.tv_clear_filters.setOnClickListener { _ ->
      vm.selectedQuickFilters = listOf()
      quickFiltersDialogAdapter.dataSource.filter { dataSourceItem -> dataSourceItem.isChecked }
              .forEach { checkedItem ->
                checkedItem.isChecked = false
              }
      quickFiltersDialogAdapter.notifyDataSetChanged()

      vm.numericFilters = listOf()
      filterPointsDialogAdapter.dataSource.filter { dataSourceItem -> dataSourceItem.isChecked }
              .forEach { checkedItem ->
                checkedItem.isChecked = false
              }
      filterPointsDialogAdapter.notifyDataSetChanged()

      vm.pref.savedSortIndex = -1

      sortTypesAdapter?.selectedPosition = -1
      sortTypesAdapter?.notifyDataSetChanged()

      onFilterDialogDoneAction(
              filterByPointsAdapter, quickFilterAdapter
      )
    }
  }

  /**
   * Needs sortDialog and both layout managers set; it is called only from the dialog's buttons,
   * after all are assigned. It searches only if a query exists.
   */
  private fun onFilterDialogDoneAction(
    filterByPointsAdapter: MultiOptionSelectAdapter,
    quickFilterAdapter: MultiOptionSelectAdapter
  ) {
    filterByPointsAdapter.notifyDataSetChanged()
    pointsFiltersLayoutManager.scrollToPosition(0)
    quickFilterAdapter.notifyDataSetChanged()
    quickFiltersLayoutManager.scrollToPosition(0)
    toggleFilterButton()
    sortDialog.dismiss()
    vm.searchQuery?.let { query -> searchProducts(query) }
  }

  companion object {
    private const val ARG_QUERY = "searchQuery"
    private const val ARG_CATEGORY_ID = "categoryId"
    private const val ARG_SORT_TYPE = "sortType"

    /**
     * Stores all three values even when null, and the getters then read them back as null.
     */
    fun newInstance(
      searchQuery: String?,
      categoryId: String?,
      sortType: String?
    ): SearchResultFragment {
      val fragment = SearchResultFragment()
      fragment.arguments = Bundle().apply {
        putString(ARG_QUERY, searchQuery)
        putString(ARG_CATEGORY_ID, categoryId)
        putString(ARG_SORT_TYPE, sortType)
      }
      return fragment
    }
  }
}
