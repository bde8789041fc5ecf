/*
 * Shows the user's cart as two lists, items in the cart (REMOTE) and items saved for later
 * (LOCAL), and gates checkout behind several checks before it opens the review-order screen. Every
 * emission of vm.cartItems rebuilds both adapters, the title, the checkout button state and the
 * cached cartTotal, and proceedToCheckout reads that total. The checkout progress index and
 * phone-verify flag in vm.pref are cleared on onStart and whenever the cart is back on top of the
 * back stack. Phone verification runs as a round trip: proceedToCheckout asks the view model, and
 * the userHasPhoneNumber observer picks the next screen.
 */
package gacha.feature.cart

import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltevo.gacha.feature.revieworder.ErrorDialog
import com.raltevo.gacha.feature.revieworder.FragmentType
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible

import gacha.common.core.util.Constant
import gacha.common.data.model.ListState
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.totalQty
import gacha.common.presentation.navigation.AddPhoneNumberScreen
import gacha.common.presentation.navigation.CartErrorScreen
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.ShopScreen
import gacha.common.presentation.navigation.VerifyPhoneNumberScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.empty.EmptyDialog
import gacha.common.presentation.ui.frag.BaseFrag
import gacha.common.presentation.ui.picker.number.NumberPickerSheet
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.feature.cart.di.injectFeature

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * When checkoutDeepLinking is true, the first cartItems emission that contains any item calls
 * proceedToCheckout without a tap.
 */
class CartFrag(
    var checkoutDeepLinking: Boolean = false,
) : BaseFrag<CartViewModel>(),
    HasToolbar,
    CartAdapterListener, ScreenWithTopBar {
    override val vm: CartViewModel by viewModel()
    override var layoutId: Int = R.layout.frag_cart
    override val toolbarColor = R.color.shop_theme_color

    /**
     * Sum of priceInPoints() times quantity over vm.cart.remote, recomputed on each cartItems
     * emission; for example, 100 points x 2 plus 50 x 1 gives 250.
     */
    private var cartTotal = 0
    /**
     * Kept so the close button can dismiss the empty-cart dialog before leaving.
     */
    var emptyDialog: EmptyDialog? = null

    companion object {
        const val TAG: String = "CartFrag"

        fun newInstance(checkoutDeepLinking: Boolean = false): CartFrag {
            return CartFrag(checkoutDeepLinking)
        }
    }

    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the feature's injection is in place before the base
        // fragment's creation and before the lazy vm is first read.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()

        observeVm()
        setupUi()
        loadCartItems()

        // When the cart becomes the top entry again after a pop, the checkout progress and
        // phone-verify flag are cleared, as in onStart.
        // Removed again when the view is destroyed.
        parentFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
            // Reads the activity's manager even though the listener is registered on
            // parentFragmentManager.
            activity?.supportFragmentManager?.let { fm ->
                val index = fm.backStackEntryCount
                // Uses the back stack entry count as an index into fragments; out of range gives
                // null, and the null-safe equals below then returns false, so nothing is reset.
                val topEntry = if (index < fm.fragments.size && index >= 0) {
                    fm.fragments[fm.backStackEntryCount]
                } else {
                    null
                }
                // The class names are compared ignoring case.
                if (topEntry?.javaClass?.simpleName.equals(CartFrag::class.java.simpleName, true)) {
                    resetIndex()
                }
            }
        }.also { backStackListener = it })
    }

    override fun onDestroyView() {
        // Without this, every new view would add another listener alongside the old one.
        backStackListener?.let { parentFragmentManager.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        resetIndex()
    }

    private fun resetIndex() {
        vm.pref.checkoutIndex = 0
        vm.pref.verifyPhone = false
    }

    override fun onStop() {
        // Saves a list state derived from whether the remote cart list is null or empty, so the
        // state stays available after the cart is hidden.
        vm.pref.cartState = ListState.from(false, vm.cart.remote.isNullOrEmpty())
        super.onStop()
    }

    private fun setupUi() {
        setupRecyclerView()

        requireView().findViewById<AppImageView>(R.id.btnClose).setOnClickListener {
            emptyDialog?.dismiss()
            onClose()
        }
        requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).setOnClickListener {
            proceedToCheckout()
        }
    }

    private fun proceedToCheckout() {
        // Null while cartItems has not emitted; the out-of-stock count then falls back to 0.
        val itemsForPurchase = vm.cartItems.value?.filter { it.type == CartItem.Type.REMOTE }

        // The checks run in a fixed order: size limit, out of stock, phone verification, then
        // points, and each failure returns before the next.
        if (vm.dm.pref.cartCount >= Constant.CART_SIZE_LIMIT) {
            activity?.let {
                val dialog = ErrorDialog.newInstance(it.getString(R.string.reached_the_size_limit))
                dialog.show(it.supportFragmentManager)
            }
            return
        }

        // Any REMOTE item with availableQuantity 0 blocks checkout, even when the other items are
        // in stock.
        val itemsOutOfStockCount = itemsForPurchase?.count{it.availableQuantity == 0} ?: 0
        if (itemsOutOfStockCount > 0) {
            showCartErrorDialog(CartErrorDialogType.ITEM_OUT_OF_STOCK)
            return
        }

        if (vm.pref.user?.phoneVerified == false) { //is number verified?
            // The flag stays set until resetIndex runs; the next screen comes from the
            // userHasPhoneNumber observer.
            vm.pref.verifyPhone = true
            vm.checkIfUserHasPhoneNumber()
            return
        }

        val userPoints: Int? = vm.pref.user?.pointBalance

        // Without a user or a balance, checkout stops silently with no dialog.
        userPoints ?: return

        // For example, a balance of 200 against a cartTotal of 250 opens the not-enough-points
        // screen with 200 and logs enough_points as false.
        if (userPoints < cartTotal) {
            //No enough points
            showCartErrorDialog(CartErrorDialogType.NO_ENOUGH_POINTS, userPoints)
            logCheckOutEvent(false)
        } else {
            logCheckOutEvent()
            navigateTo(ReviewOrderScreen(fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT.value))
        }
    }

    private fun loadCartItems() {
        vm.cartItems()
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvCart)
            .layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rvSaved)
            .layoutManager = LinearLayoutManager(context)
    }

    private fun observeVm() {
        // Each emission builds new adapters instead of updating the existing ones.
        vm.cartItems.observe(viewLifecycleOwner) { items ->
            updateTitle(items)
            cartTotal = 0
            for (item in vm.cart.remote) {
                val priceForEachItem = item.priceInPoints() * item.quantity
                cartTotal += priceForEachItem
            }

            var cartItems = items.filter { it.type == CartItem.Type.REMOTE }
            val saveForLaterList = items.filter { it.type == CartItem.Type.LOCAL }

            // The checkout button is dimmed and disabled when only saved-for-later items remain.
            if (cartItems.isEmpty()) {
                requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).alpha = 0.4f
                requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).isEnabled = false
            } else {
                requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).alpha = 1f
                requireView().findViewById<AppButton>(R.id.btnProceedToCheckout).isEnabled = true
            }

            if (cartItems.isEmpty()) {
                // A single EMPTY placeholder row stands in for the cart list, so the adapter still
                // has something to show.
                cartItems = listOf(CartItem(type = CartItem.Type.EMPTY))
            }

            requireView().findViewById<RecyclerView>(R.id.rvCart).adapter = CartAdapter(this, this)
                .apply {
                    list = cartItems
                }

            if (saveForLaterList.isEmpty()) {
                requireView().findViewById<TextView>(R.id.fragCartSavedForLaterText).gone()
                requireView().findViewById<RecyclerView>(R.id.rvSaved).gone()
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvSaved)
                    .adapter = CartAdapter(this, this).apply {
                    list = saveForLaterList
                }
                requireView().findViewById<RecyclerView>(R.id.rvSaved).invalidate()
                requireView().findViewById<RecyclerView>(R.id.rvSaved).requestLayout()
                requireView().findViewById<TextView>(R.id.fragCartSavedForLaterText).visible()
                requireView().findViewById<RecyclerView>(R.id.rvSaved).visible()
            }

            // Reached with an empty list only when both lists are empty; the early return also
            // skips the deep-link checkout.
            if (items.isNullOrEmpty()) {
                showEmptyDialog()
                requireView().findViewById<RecyclerView>(R.id.rvCart).gone()
                return@observe
            }

            // Only the first emission that has items checks out; later reloads stay on the cart.
            if (checkoutDeepLinking) {
                checkoutDeepLinking = false
                proceedToCheckout()
            }
        }

        vm.userHasPhoneNumber.observe(viewLifecycleOwner) {
            if (it) {
                val phoneNumber = vm.pref.user?.phoneNumber

                // A true result with no stored number does nothing.
                if (phoneNumber == null) {
                    return@observe
                }

                activity?.navigateTo(VerifyPhoneNumberScreen(phoneNumber = phoneNumber))
            } else {
                // user doesn't have phone number
                navigateTo(AddPhoneNumberScreen())
            }
        }
    }

    private fun updateTitle(items: List<CartItem>) {
        // The count covers only REMOTE items, so saved-for-later items never show in the title.
        val qty = items.filter { it.type == CartItem.Type.REMOTE }.totalQty()
        var title = getString(R.string.cart)
        title += " ($qty)"
        requireView().findViewById<AppTextView>(R.id.tvTitle).text = title
    }

    private fun showEmptyDialog() {
        activity?.let {
            // Continuing to the shop also saves the cart state; dismissing the dialog closes the
            // cart.
            emptyDialog = EmptyDialog.newInstance {
                background = 0
                description = R.string.empty_cart_description
                actionText = R.string.continue_shopping
                onAction = {
                    it.navigateTo(ShopScreen(openFromCartFav = true))
                    vm.pref.cartState = ListState.from(false, vm.cart.remote.isNullOrEmpty())
                }
                onDismissAction = {
                    onClose()
                }
            }
            emptyDialog?.show(it.supportFragmentManager)
        }
    }

    fun onClose() {
        // Closing goes through the activity's back handling, so it acts like the system back
        // button.
        activity?.onBackPressed()
    }

    private fun showCartErrorDialog(type: CartErrorDialogType, pointsBalance: Int? = null) {
        // points is non-null only for the not-enough-points case. The screen always carries the
        // current cartTotal.
        navigateTo(CartErrorScreen(type = type.value, points = pointsBalance, cartTotal = cartTotal))
    }

    override fun moveItem(item: CartItem) {
        vm.moveItem(item)
        // The add_to_cart event is logged on every move, whichever list the item comes from.
        logEventToAnalytics(item)
    }

    override fun delete(item: CartItem) {
        vm.delete(item)
    }

    override fun updateQuantity(item: CartItem) {

        activity?.supportFragmentManager?.let {
            // The picker starts at the current quantity and allows 0 up to availableQuantity.
            NumberPickerSheet.create(item.quantity, 0, item.availableQuantity) {
                onDone = { quantity ->
                    this@CartFrag.requireView().findViewById<AppTextView>(R.id.quantityView).text =
                        quantity.toString()
                    vm.updateQuantity(item, quantity)
                }
            }.show(it)
        }
    }

    // Analytics events
    private fun logEventToAnalytics(cartItem: CartItem) {
        vm.logEvent("add_to_cart",
            hashMapOf(
                "currency" to "Points",
                "items" to cartItem.variantId,
                "value" to "${cartItem.priceInPoints()}"
            ))
    }

    /**
     * The default of true covers the successful checkout path; only the not-enough-points branch
     * passes false.
     */
    private fun logCheckOutEvent(enoughPoints: Boolean = true) {
        vm.logEvent("SHOP_CART_CHECKOUT_TAPPED", hashMapOf(
            "enough_points" to enoughPoints.toString()
        ))
    }
}
