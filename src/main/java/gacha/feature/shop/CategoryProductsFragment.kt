/*
 * Shows one collection's products in a two-column paged grid. The collection id comes from the
 * fragment arguments and is written into the view model's selectedCollectionId. Observing that
 * value calls loadProducts, which gets a paged list from the view model and passes each delivered
 * list to the adapter. Pull-to-refresh calls loadProducts with isRefreshing set. Each delivered
 * list dismisses any shown EmptyDialog and stops the refresh spinner, and tapping a product logs
 * an event and opens its details screen.
 */
package gacha.feature.shop

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gacha.common.data.model.AlgoliaProductViewModel
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.dialog.empty.EmptyDialog
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.feature.shop.di.injectFeature
import gacha.feature.shop.search.executedsearch.AlgoliaProductAdapter
import org.koin.android.viewmodel.ext.android.viewModel

class CategoryProductsFragment : BaseFrag<CategoryProductViewModel>() {

    /**
     * Null when the fragment has no arguments or no collection key; newInstance always sets it.
     */
    val collection: String? get() = arguments?.getString(ARG_COLLECTION)

    override val vm: CategoryProductViewModel by viewModel()

    override var layoutId = R.layout.fragment_category_products

    private val adapter by lazy {
        // The click callback logs the tapped product's id and title with a fixed "Shop" location,
        // then opens its details screen with every origin flag false.
        AlgoliaProductAdapter(this) {
            val map = HashMap<String, String>()
            map["id"] = it.id
            map["product_name"] = it.title
            map["location"] = "Shop"
            vm.logEvent("SHOP_PRODUCT_SELECTED", map)
            navigateTo(ProductDetailsScreen(productId = it.id, isFromCheckout = false, isFromFavorites = false, isFromSearch = false))
        }
    }

    companion object {
        private const val ARG_COLLECTION = "collection"

        fun newInstance(collection: String): CategoryProductsFragment {
            val fragment = CategoryProductsFragment()
            fragment.arguments = Bundle().apply { putString(ARG_COLLECTION, collection) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers the feature's dependencies before super.onCreate, so they exist before the
        // base class's creation steps run.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<RecyclerView>(R.id.rvProducts).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvProducts).layoutManager =
            GridLayoutManager(context, 2)

        observeVm()

        requireView().findViewById<SwipeRefreshLayout>(R.id.shopRefresh).setOnRefreshListener {
            loadProducts(isRefreshing = true)
        }
    }

    private fun observeVm() {
        // Set before observing: LiveData hands its current value to a newly active observer, so
        // this assignment alone causes the first loadProducts call.
        vm.selectedCollectionId.value = collection
        vm.selectedCollectionId.observe(viewLifecycleOwner, Observer {
            // Refresh Function
            loadProducts()
        })
    }

    fun loadProducts(isRefreshing: Boolean = false) {
        // Each call adds another observer, bound to the view lifecycle, on the LiveData the view
        // model returns.
        vm.loadProductsPaged(isRefreshing)
            .observe(viewLifecycleOwner,
                Observer<PagedList<AlgoliaProductViewModel>> {
                    val dialog =
                        activity?.supportFragmentManager?.findFragmentByTag(EmptyDialog::class.java.name)
                    if (dialog != null) (dialog as EmptyDialog).dismiss()
                    adapter.submitList(it)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.shopRefresh).isRefreshing = false
                })
    }
}
