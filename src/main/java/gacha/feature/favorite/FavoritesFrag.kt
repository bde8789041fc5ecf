/*
 * Shows the user's favorite products in a two-column grid, or an empty-state dialog when there are
 * none. The view model's favorites live data drives the screen: loadFavorites asks the view model
 * to fetch, and the observer either fills the adapter or shows the dialog. Stopping, opening
 * details or the shop, and another fragment covering this one each write a ListState to
 * vm.pref.favoriteState, based on whether the current list is empty. Card and heart taps come back
 * from ProductsAdapter as navigation and vm.deleteFavorite calls.
 */
package gacha.feature.favorite

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldavik.android.common.extension.invisible
import com.meldavik.android.common.extension.visible

import gacha.common.data.model.ListState
import gacha.common.data.model.ProductItem
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.dialog.empty.EmptyDialog
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.feature.favorite.di.injectFeature

import kotlinx.android.synthetic.main.frag_favorites.*

import org.koin.android.viewmodel.ext.android.getViewModel

class FavoritesFrag : BaseFrag<FavoriteViewModel>(), HasToolbar, ScreenWithTopBar {
    /**
     * Resolved lazily from Koin, so the lookup happens on first use rather than at construction.
     */
    override val vm: FavoriteViewModel by lazy { getViewModel(FavoriteViewModel::class) }

    override var layoutId: Int = R.layout.frag_favorites
    override val toolbarColor: Int = R.color.shop_theme_color


    private val adapter: ProductsAdapter by lazy {
        // Before opening details flagged as coming from favorites, the state is saved with
        // on=false; a null or empty list gives isEmpty=true.
        ProductsAdapter(viewInterface = this,onItemSelected  = {
            vm.pref.favoriteState = ListState.from(on = false, isEmpty =  vm.favorites.value.isNullOrEmpty())
            navigateTo(
                ProductDetailsScreen(
                    productId = it.id,
                    isFromCheckout = false, isFromFavorites = true, isFromSearch = false
                )
            )
        }
        ).also { it.onFavoriteClick = ::deleteFavorite }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the feature's Koin setup is in place before the base
        // class's creation steps.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    var emptyDialog: EmptyDialog? = null
    /**
     * Kept so onDestroyView can remove this exact listener instance.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        observeVm()
        setupUi()
        // The grid stays hidden until the observer receives a non-empty list and makes it visible.
        requireView().findViewById<RecyclerView>(R.id.rv).invisible()
        init()
       activity?.supportFragmentManager?.apply {
            // Reload when this screen is back on top, otherwise keep the favorites state up to date.
            // Removed again when the view is destroyed.
            addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
              // fragments.lastOrNull() is the most recently added fragment in the activity's
              // manager, so a match means this screen is showing again.
              if (fragments.lastOrNull() is FavoritesFrag) init()
              else vm.pref.favoriteState = ListState.from(on = false, isEmpty =  vm.favorites.value.isNullOrEmpty())
            }.also { backStackListener = it })
        }
    }

    override fun onDestroyView() {
        // The listener is registered on the activity's manager, which outlives this view, so it
        // must be detached here.
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    private fun init(){
        loadFavorites()
    }

    override fun onStop() {
        // A null favorites value counts as empty here.
        vm.pref.favoriteState = ListState.from(on = false, isEmpty =  vm.favorites.value.isNullOrEmpty())
        super.onStop()
    }

    private fun setupUi() {
        setupRecyclerView()
        // The dialog reference is cleared so a later empty result builds a new dialog instead of
        // reusing this one.
        btnFaVClose.setOnClickListener {
            emptyDialog?.dismiss()
            emptyDialog = null
            onClose()
        }
    }

    private fun loadFavorites() {
        vm.favorites()
    }

    private fun setupRecyclerView() {
        rv.layoutManager = GridLayoutManager(context, 2)
        rv.adapter = adapter
    }

    private fun observeVm() {
        vm.favorites.observe(viewLifecycleOwner) {
            // An empty list hides the grid, stores EMPTY_SELECTED and shows the dialog; otherwise
            // SELECTED is stored and the whole grid is redrawn with the new list.
            if (it.isEmpty()) {
                rv.invisible()
                vm.pref.favoriteState = ListState.EMPTY_SELECTED
                showEmptyDialog()
            }
            else {
                vm.pref.favoriteState = ListState.SELECTED
                rv.visible()
                adapter.setList(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun showEmptyDialog() {
        activity?.apply {
            // Built once and reused for later empty results until the close button clears it.
            if (emptyDialog == null) {
                emptyDialog = EmptyDialog.newInstance {
                    description = R.string.empty_favorites_description
                    actionText = R.string.continue_shopping
                    onAction = {
                        this@apply.navigateTo(ShopScreen(openFromCartFav = true))
                        vm.pref.favoriteState = ListState.from(on = false, isEmpty =  vm.favorites.value.isNullOrEmpty())
                    }
                    onDismissAction = {
                        onClose()
                    }
                }
            }
            emptyDialog?.apply {
                // The guard stops the same dialog from being added twice;
                // executePendingTransactions commits the show at once, so isAdded is already true
                // on the next empty emission.
                if (!isVisible && !isAdded) {
                  show(supportFragmentManager)
                  supportFragmentManager.executePendingTransactions()

                }
            }
        }
    }

    private fun onClose() {
        onBackNavigation()
    }

    private fun deleteFavorite(item: ProductItem) {
        // Triggered by the heart icon in the adapter; only the product id is passed on.
        vm.deleteFavorite(item.id)
    }

    companion object {
        const val TAG = "FavoritesFrag"
        fun newInstance(): FavoritesFrag = FavoritesFrag()
    }
}
