/*
 * Holds product-detail state and talks to the data layer. It loads a product, reduces its stock by
 * what the remote cart already holds, builds per-variant size and color options, checks the
 * remaining stock of a chosen variant, adds to cart, toggles favorites and generates share links.
 * Results go out through LiveData that the fragment observes, while the chosen size and color are
 * plain vars the fragment writes. Data work runs inside request blocks from BaseViewModel, and
 * productDetailModule builds the view model with a DataManager from Koin.
 */
package gacha.feature.productdetail

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.LinkGenerator
import com.shopify.buy3.Storefront

import gacha.common.core.behaviours.SingleLiveEvent
import gacha.common.data.DataManager
import gacha.common.data.model.ListState
import gacha.common.data.model.ProductItem
import gacha.common.data.model.ShopifyProductVariant
import gacha.common.data.model.cart.CartItem
import gacha.common.data.model.cart.totalQty
import gacha.common.data.model.toItem
import gacha.common.data.util.toSelectedOptions
import gacha.common.presentation.ui.vm.BaseViewModel

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

val productDetailModule = module {
    viewModel { ProductDetailViewModel(get()) }
}

class ProductDetailViewModel(dataManager: DataManager) : BaseViewModel(dataManager) {
    var selectedColor: String? = null
    var selectedSize: String? = null

    val product: MutableLiveData<ProductItem> = MutableLiveData()
    val isFavorite: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Carries the quantity chosen in the sheet to addToCart. syncCartUpdates also overwrites it
     * with the quantity of a matching cart line.
     */
    val productInfo = ProductInfo()
    /**
     * True while the product has stock left after the cart contents; the fragment enables the buy
     * button from it.
     */
    val quantityAvailable = MutableLiveData<Boolean>()

    /**
     * Remaining stock used as the quantity sheet's default maximum. It is set on load, by
     * syncCartUpdates and after each add.
     */
    var availableProductQuantity: Int = 0
    var hasVariants: Boolean = false

    var availableSizes: MutableLiveData<List<ProductVariantViewModel>> = MutableLiveData()

    var availableColors: MutableLiveData<List<ProductVariantViewModel>> = MutableLiveData()

    var selectedQty = 1

    val variantAvailableQuantity: SingleLiveEvent<Int> = SingleLiveEvent()

    fun product(productId: String) {
        request {
            val loadedProduct = dm.productsRepo.product(productId)?.toItem()
            loadedProduct?.let { product.value = it }

            // Any size or color option makes the fragment route add-to-cart through the variant
            // pickers.
            hasVariants = product.value?.hasColorOptions() ?: false ||
                product.value?.hasSizeOptions() ?: false
            availableProductQuantity = product.value?.quantityAvailable ?: 0

            syncCartUpdates()
        }
    }

    fun getSizeOptions() {
        request {
            product.value?.sizeOptions() ?: return@request
            val items = dm.cartRepo.remoteCartItems().items
            availableSizes.value = availableSizeOptions(items)
        }
    }

    fun getColorOptions() {
        request {
            product.value?.colorOptions() ?: return@request
            val items = dm.cartRepo.remoteCartItems().items
            availableColors.value = availableColorOptions(items)
        }
    }

    /**
     * Subtracts each cart line whose variant belongs to this product from the product's stock and
     * writes the result back into the product. Example: stock 10 with lines of 2 and 3 leaves 5,
     * and quantityAvailable becomes true. productInfo.quantity ends up as the last matched line's
     * quantity.
     */
    private suspend fun syncCartUpdates() {
        val items = dm.cartRepo.remoteCartItems().items
        val filteredItems = items.filter {
            checkCartItemFound(it)
        }
        var remainingQuantity = product.value?.quantityAvailable
        filteredItems.forEach {
            productInfo.quantity = it.quantity
            remainingQuantity = remainingQuantity?.minus(it.quantity)
            // When the product's stock is null, the line's own availableQuantity minus its
            // quantity is used instead.
            availableProductQuantity = remainingQuantity ?: (it.availableQuantity - it.quantity)
        }
        remainingQuantity?.let {
            product.value?.quantityAvailable = it
            quantityAvailable.value = it > 0
        }
    }

    fun checkCartItemFound(it: CartItem): Boolean {
        return product.value?.variants?.any { variant ->
            variant.id == it.variantId
        } ?: false
    }

    /**
     * Filters the variants by the chosen size and then by color, takes the first match and
     * subtracts that variant's cart quantity, then emits the result on variantAvailableQuantity.
     * Example: stock 4 with 1 already in the cart emits 3. At least one variant must match,
     * because first() throws on an empty list.
     */
    fun quantityAvailable() {
        request {
            val items = dm.cartRepo.remoteCartItems().items
            if (selectedColor != null || selectedSize != null) {
                var variants = product.value?.variants
                selectedSize?.let { selectedSize ->
                    variants = variants?.filter {
                        it.size == selectedSize
                    }
                }
                selectedColor?.let { selectedColor ->
                    variants = variants?.filter {
                        it.color == selectedColor
                    }
                }
                val productQuantity = variants?.first()?.quantityAvailable ?: 0

                val productId = variants?.first()?.id
                var remainingQuantity = productQuantity
                val matchItem = items.firstOrNull { it.variantId == productId }
                matchItem?.let {
                    remainingQuantity -= matchItem.quantity
                }
                variantAvailableQuantity.setValue(remainingQuantity)
            }
        }
    }

    private fun availableSizeOptions(cartItems: List<CartItem>): List<ProductVariantViewModel>? {
        return product.value?.variants?.mapNotNull { variant ->
            syncAvailableSizeOptions(variant, cartItems)
        }
    }

    private fun availableColorOptions(cartItems: List<CartItem>): List<ProductVariantViewModel>? {
        return product.value?.variants?.mapNotNull {
            syncAvailableColorOptions(it, cartItems)
        }
    }

    /**
     * Deducts the variant's cart quantity only when the product has size options. An option counts
     * as unavailable at zero or below, for example stock 2 with 2 in the cart.
     */
    private fun syncAvailableSizeOptions(
        variant: ShopifyProductVariant,
        cartItems: List<CartItem>
    ): ProductVariantViewModel {
        var quantityAvailable = variant.quantityAvailable
        if (product.value?.hasSizeOptions() == true) {
            val matchItem = cartItems.firstOrNull { it.variantId == variant.id }
            quantityAvailable -= matchItem?.quantity ?: 0
        }
        return ProductVariantViewModel(
            variant.size,
            variant.size,
            variant.color,
            quantityAvailable <= 0,
            quantityAvailable
        )
    }

    /**
     * Titles the option by color and always deducts the cart quantity, whatever options the
     * product has.
     */
    private fun syncAvailableColorOptions(
        variant: ShopifyProductVariant,
        cartItems: List<CartItem>
    ): ProductVariantViewModel {
        val quantityAvailable = variant.quantityAvailable
        val matchItem = cartItems.firstOrNull { it.variantId == variant.id }

        // adjust quantity based on cart quantity
        val updatedAvailableQuantity = quantityAvailable - (matchItem?.quantity ?: 0)
        return ProductVariantViewModel(
            variant.color,
            variant.size,
            variant.color,
            updatedAvailableQuantity <= 0,
            updatedAvailableQuantity
        )
    }

    fun isFavorite(productId: String) {
        // Signed-out users get no lookup, so isFavorite stays unset.
        if (!pref.isAuthenticated) {
            return
        }
        request {
            val list = dm.customerRepo.favoriteProduct(productId)
            isFavorite.value = list.isNotEmpty()
        }
    }

    fun toggleFavorite(productId: String) {
        // Adds only when the current value is false; both true and a still-unset value lead to
        // deletion.
        if (isFavorite.value == false) {
            setFavorite(productId)
            return
        }
        deleteFavorite(productId)
    }

    private fun setFavorite(productId: String) {
        request {
            dm.customerRepo.addFavoriteProduct(productId)
            isFavorite.value = true
            pref.favoriteState = ListState.HAS_ITEMS
            logEvent("SHOP_PRODUCT_FAVORITE", getAnalyticsData())
        }
    }

    private fun deleteFavorite(productId: String) {
        request {
            dm.customerRepo.deleteFavoriteProduct(productId)
            isFavorite.value = false
            updateFavoriteState()
        }
    }

    /**
     * Recomputes favoriteState from the full favorites list after a removal.
     */
    private fun updateFavoriteState() {
        request {
            val list = dm.customerRepo.allFavoriteProducts()
            pref.favoriteState = ListState.from(false, list.isEmpty())
        }
    }

    fun addToCart() {
        request {
            // pick the variant matching the selected options; without a variant id nothing is added to the cart
            var variants = product.value?.variants
            if (selectedColor != null || selectedSize != null) {
                selectedSize?.let { selectedSize ->
                    variants = variants?.filter {
                        it.size == selectedSize
                    }
                }
                selectedColor?.let { selectedColor ->
                    variants = variants?.filter {
                        it.color == selectedColor
                    }
                }
            }

            val variantId = variants?.firstOrNull()?.id
            var quantity = productInfo.quantity
            // update quantity if item already exists in the cart
            val itemInCart = dm.cartRepo.localCartItems().firstOrNull { it.variantId == variantId }
            itemInCart?.let { quantity += it.quantity }
            logAddToCartEvent()
            val checkout = variantId?.let { dm.cartRepo.addRemoteItem(it, quantity) }

            if (checkout == null) {
                showErrorRes.value = R.string.oops_something_went_wrong
                return@request
            }
            // The local line is removed only after the remote add returned a checkout, because its
            // quantity was folded into that add.
            itemInCart?.let {
                dm.cartRepo.deleteLocal(it)
            }
            pref.checkoutId = checkout.id.toString()

            updateCartState()
            val remainingQuantity = availableProductQuantity - productInfo.quantity
            // Clamped at zero; for example, 3 remaining with 5 added gives 0 and turns the buy
            // button off.
            availableProductQuantity = if (remainingQuantity <= 0) {
                0
            } else {
                availableProductQuantity - productInfo.quantity
            }
            quantityAvailable.value = availableProductQuantity > 0
            // reset product options in the view
            if (this@ProductDetailViewModel.product.value?.hasSizeOptions() == true) {
                getSizeOptions()
                selectedSize = null
            }
            if (this@ProductDetailViewModel.product.value?.hasColorOptions() == true) {
                getColorOptions()
                selectedColor = null
            }
        }
    }

    private fun logAddToCartEvent() {
        // Adds the chosen variant and quantity to the id and name payload. It must run before
        // addToCart clears the selections at its end.
        val analyticsData = getAnalyticsData()
        selectedColor?.let { analyticsData["variant_color"] = it }
        selectedSize?.let { analyticsData["variant_size"] = it }
        analyticsData["number"] = "${productInfo.quantity}"
        logEvent("SHOP_ADD_TO_CART", analyticsData)
    }

    fun resetSelectedOptions() {
        selectedQty = 1
        selectedColor = null
        selectedSize = null
    }

    // Returns selected product based on selected options
    private suspend fun loadProductWithSelectedOptions(): Storefront.Product? {
        // Converts the chosen size and color into Storefront selected options and fetches the
        // product for them. On success it clears the selections; on failure it shows
        // can_not_add_to_cart and returns null.
        selectedSize?.let {
            product.value?.sizeOptions()?.let { options ->
                productInfo.selectedSize = selectOption(options, it)
            }
        }

        selectedColor?.let {
            product.value?.colorOptions()?.let { options ->
                productInfo.selectedColor = selectOption(options, it)
            }
        }

        val defaultProduct = product.value ?: return null

        val selectedOptions = productInfo.selectedOptions(defaultProduct)
        val selectedProduct = dm.productsRepo.product(defaultProduct.id, selectedOptions)

        return if (selectedProduct == null) {
            showErrorRes.value = R.string.can_not_add_to_cart
            null
        } else {
            resetSelectedOptions()
            selectedProduct
        }
    }

    private fun selectOption(
        option: Storefront.ProductOption,
        selectedOption: String
    ): Storefront.SelectedOption = option.toSelectedOptions(selectedOption)

    /**
     * Prefers the variant resolved by the selected options. Otherwise it falls back to the loaded
     * product's first variant, or reports variant_unavailable when the product has no variants.
     */
    private fun getVariantId(selectedProduct: Storefront.Product): String? {
        product.value?.let {
            selectedProduct.variantBySelectedOptions?.let { variant ->
                return variant.id.toString()
            }
            if (it.variants.isEmpty()) {
                showErrorRes.value = R.string.variant_unavailable
                return null
            }
            return it.variants.firstOrNull()?.id
        }
        return null
    }

    private suspend fun updateCartState() {
        // cartCount becomes the total quantity across remote cart lines, which the fragment
        // compares with CART_SIZE_LIMIT.
        val count = dm.cartRepo.remoteCartItems().items.totalQty()
        pref.cartCount = count
        pref.cartState = ListState.HAS_ITEMS
    }

    fun getAnalyticsData(): HashMap<String, String> {
        val analyticsData = HashMap<String, String>()
        product.value?.let { product ->
            analyticsData["id"] = product.id
            analyticsData["product_name"] = product.title
        }
        return analyticsData
    }

    fun logSignupWallShownEvents(location: String) {
        val analyticsData = HashMap<String, String>()
        analyticsData["location"] = location
        logEvent("SIGN_UP_WALL_SHOWN", analyticsData)
    }

    /**
     * Written with postValue, which is valid from any thread, including the link generator's
     * callback.
     */
    internal val linkChannel = MutableLiveData<String>()
    fun generateInvitationLink(generator: LinkGenerator, context: Context) {
        with(generator) {
            var referId: String = ""
            setCampaign("share")
            setChannel("app")
            dm.pref.user?.id?.let {
                referId = it
            }
            setReferrerCustomerId(referId)
            addParameter("product", product.value?.id)
            generateLink(
                context,
                object : CreateOneLinkHttpTask.ResponseListener {
                    override fun onResponse(link: String?) {
                        // A null link is ignored, and errors go to showError instead.
                        if (link != null) {
                            linkChannel.postValue(link)
                        }
                    }
                    override fun onResponseError(error: String?) {
                        showError.postValue(error)
                    }
                }
            )
        }
    }
}
