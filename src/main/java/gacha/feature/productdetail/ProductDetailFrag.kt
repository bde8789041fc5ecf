/*
 * Product detail screen. It loads one product by id through ProductDetailViewModel, renders
 * images, price, description, supplier and the size and color pickers, and handles add-to-cart,
 * favorite and share. doOnViewCreated wires listeners and observers before requesting data, so the
 * first emissions find their observers in place. The chosen size and color live in the view model,
 * and the picker callbacks here update them, rebuild the other picker and flag out-of-stock
 * combinations. For products with variants, adding to cart goes through quantityAvailable, whose
 * variantAvailableQuantity result opens the quantity sheet.
 */
package gacha.feature.productdetail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.appsflyer.share.ShareInviteHelper
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import com.dortalin.bulletin.flashbar.StandardFlashbar
import com.raltevo.gacha.feature.revieworder.ErrorDialog
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.toArrayList
import com.meldavik.android.common.extension.visible
import com.meldavik.android.common.extension.windowManager

import gacha.common.core.ext.separated
import gacha.common.core.util.App
import gacha.common.core.util.Constant
import gacha.common.data.model.ListState
import gacha.common.data.model.ProductItem
import gacha.common.presentation.navigation.AuthOptionsScreen
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.ui.hyperlink
import gacha.common.presentation.ui.toggleGone
import gacha.common.presentation.ui.dialog.mascot.MascotDialogBuilder
import gacha.common.presentation.ui.dialog.mascot.showMascotDialog
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.picker.color.ColorModel
import gacha.common.presentation.ui.picker.number.NumberPickerSheet
import gacha.feature.productdetail.di.injectFeature
import gacha.feature.productdetail.pager.ProductImagePagerAdapter
import gacha.feature.shop.search.executedsearch.filter.VariantSelectAdapter

import java.io.BufferedReader

import kotlinx.android.synthetic.main.frag_product_detail.*
import kotlinx.android.synthetic.main.frag_product_detail.view.*

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The app package whose share intent gets linkForFacebook instead of link in openShareIntent.
 */
private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
/**
 * MIME type used for every share intent built here.
 */
private const val INTENT_TYPE_TEXT = "text/plain"

class ProductDetailFrag : BaseTitleFrag<ProductDetailViewModel>(), ScreenWithTopBar {

    override val vm: ProductDetailViewModel by viewModel()

    /**
     * Set only by newInstance, in the arguments, so they outlive a recreation; they stay null for
     * an instance created any other way.
     */
    private val productId: String get() = requireArguments().getString(ARG_PRODUCT_ID)!!
    /**
     * Always compared against true below, so a null flag behaves like false everywhere except in
     * the back-icon choice, where null leaves the icon untouched.
     */
    private val isFromCheckout: Boolean? get() = arguments?.get(ARG_FROM_CHECKOUT) as Boolean?
    private val isFromFavorites: Boolean? get() = arguments?.get(ARG_FROM_FAVORITES) as Boolean?
    private val isFromSearch: Boolean? get() = arguments?.get(ARG_FROM_SEARCH) as Boolean?

    override var layoutId = R.layout.frag_product_detail

    // Loaded lazily on first use
    private val colorList by lazy {
        // First read happens inside updateColorVariantAdapter. Parsing needs resources, so the
        // fragment must be attached at that moment.
        getAllColorList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, so whatever it sets up is in place before the base
        // fragment's own creation logic runs and touches vm.
        injectFeature()

        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        setupUi()
        observeVm()
        // Requested last so the product and isFavorite observers registered in observeVm are
        // already active when the results arrive.
        loadProduct()
    }

    private fun setupUi() {
        setupTabLayout()

        btnShare.setOnClickListener {
            // Stays unclickable until linkChannel emits and the chooser is launched, which blocks
            // repeated link requests in the meantime.
            btnShare.isClickable = false
            context?.let { ctx ->
                vm.generateInvitationLink(ShareInviteHelper.generateInviteUrl(ctx), ctx)
            }
            vm.logEvent("SHOP_PRODUCT_SHARED", vm.getAnalyticsData())
        }
        // Fires for each link posted by generateInvitationLink. The link is formatted into
        // share_product_text and sent as plain text through the system chooser, and then the
        // button is re-enabled.
        vm.linkChannel.observe(viewLifecycleOwner, {
            val i = Intent(Intent.ACTION_SEND)
            val shareBody = String.format(
                    getString(R.string.share_product_text),
                    vm.linkChannel.value
            )
            i.putExtra(Intent.EXTRA_TEXT, shareBody)
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_link))
            i.type = INTENT_TYPE_TEXT
            startActivity(Intent.createChooser(i, getString(R.string.share_invitation_using)))
            trackInvitiation()
            btnShare.isClickable = true
        })
        btnFavorite.setOnClickListener {
            // Favorites require a signed-in user; a signed-out user gets the sign-up prompt
            // instead of a toggle.
            if (vm.pref.isAuthenticated) {
                vm.toggleFavorite(productId)
            } else {
                showNotRegisteredDialog()
            }
        }

        // The back icon depends on the caller: the settings icon when opened from search and the
        // shop icon otherwise. Without the argument, the icon from the layout stays.
        when (isFromSearch) {
            true -> {
                layoutTitleBack?.setImageResource(R.drawable.ic_back_settings)
            }
            false -> {
                layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)
            }
            null -> {}
        }

        layoutTitleBack?.setOnClickListener {
            // Preference flags are written before the back navigation runs, so they are already
            // set when the previous screen comes back.
            onCheckHeaderFlow()
            activity?.onBackPressed()
        }
        // Checks run in order: sign-in, then cart size limit, then variant handling. The first
        // failing check ends the click.
        btnAddToCart.setOnClickListener {
            if (!vm.pref.isAuthenticated) {
                showNotRegisteredDialog()
                return@setOnClickListener
            }
            // cartCount is the total remote cart quantity written by updateCartState. At or above
            // CART_SIZE_LIMIT, an error dialog is shown and nothing is added.
            if (vm.dm.pref.cartCount >= Constant.CART_SIZE_LIMIT) {
                activity?.let { activity ->
                    val dialog = ErrorDialog.newInstance(activity.getString(R.string.reached_the_size_limit))
                    dialog.show(activity.supportFragmentManager)
                }
                return@setOnClickListener
            }
            // A product without variants opens the quantity sheet at once, capped by
            // availableProductQuantity. With variants, showPickers validates the selection first.
            if (!vm.hasVariants) {
                selectProductQty()
            } else {
                showPickers()
            }
        }

        setupImagesPager()
        handleBackButton()
    }

    private fun handleBackButton() {
        view?.apply {
            // The root view must be focusable and focused in touch mode, or key events never reach
            // its OnKeyListener.
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Follows the same path as the title back button: set the flags, then pop.
                    // Returning true consumes only the back-key DOWN event; every other event
                    // falls through.
                    onCheckHeaderFlow()
                    activity?.onBackPressed()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun onCheckHeaderFlow() {
        // Writes checkoutIndex 2 for a screen opened from checkout, and favoriteState SELECTED for
        // one opened from favorites; both can apply at once.
        if (isFromCheckout == true) {
            vm.pref.checkoutIndex = 2
        }
        if (isFromFavorites == true) {
            vm.pref.favoriteState = ListState.SELECTED
        }
    }

    private fun showNotRegisteredDialog() {
        showMascotDialog(childFragmentManager) {
            setType(MascotDialogBuilder.Type.SHOP)
            setMessage(R.string.play_sign_up_prompt)
            onPositiveClick { this@ProductDetailFrag.navigateTo(AuthOptionsScreen()) }
            setDismissTextAppearance(R.style.TA_AvenirHeavy_12_Settings)
            // Logged while the dialog is being built, with the add_to_cart string as the location,
            // whichever button opened the prompt.
            vm.logSignupWallShownEvents(getString(R.string.add_to_cart))
        }
    }

    /**
     * Sizes the image pager as a square as wide as the display; for example, a display 1080 px
     * wide gives a 1080×1080 pager.
     */
    private fun setupImagesPager() {
        val displayMetrics = DisplayMetrics()
        App.context.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val params = imagesPager.layoutParams
        params.width = screenWidth
        params.height = screenWidth
        imagesPager.layoutParams = params
    }

    /**
     * Shows the missing-option errors, then asks the view model for stock only when every option
     * type the product has is chosen; the answer arrives through variantAvailableQuantity.
     * Example: a product with sizes and colors where only a size is chosen shows tv_color_error
     * and makes no request.
     */
    private fun showPickers() {
        isSizeVariantSelected()
        isColorVariantSelected()
        if ((vm.product.value?.hasSizeOptions() == true && vm.product.value?.hasColorOptions() == true) && (!vm.selectedSize.isNullOrBlank() && !vm.selectedColor.isNullOrBlank())) {
            vm.quantityAvailable()
        } else if (vm.product.value?.hasColorOptions() == false && vm.product.value?.hasSizeOptions() == true && !vm.selectedSize.isNullOrBlank()) {
            vm.quantityAvailable()
        } else if (vm.product.value?.hasSizeOptions() == false && vm.product.value?.hasColorOptions() == true && !vm.selectedColor.isNullOrBlank()){
            vm.quantityAvailable()
        }
        // Posted so the scroll runs after the error labels have changed the layout, which brings
        // the pickers and errors into view.
        sv_product_details.post {
            sv_product_details.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Shows tv_color_error only when the product has colors and none is chosen, and hides it in
     * every other case.
     */
    private fun isColorVariantSelected() {
        if (vm.product.value?.hasColorOptions() == true && vm.selectedColor.isNullOrBlank()) {
            tv_color_error.visible()
        } else {
            tv_color_error.gone()
        }
    }

    /**
     * Size counterpart of isColorVariantSelected: the error shows only when the product has sizes
     * and none is chosen.
     */
    private fun isSizeVariantSelected() {
        if (vm.product.value?.hasSizeOptions() == true && vm.selectedSize.isNullOrBlank()) {
            tv_size_error.visible()
        } else {
            tv_size_error.gone()
        }
    }

    /**
     * The default maximum is the product-level remaining stock; variant flows pass the chosen
     * variant's remainder instead. The sheet starts at 1, with 1 as its minimum.
     */
    private fun selectProductQty(avaliableQuantity: Int = vm.availableProductQuantity) {
        NumberPickerSheet.create(value = 1, minValue = 1, max = avaliableQuantity) {
            // The quantity must be stored in productInfo before addToCart runs, because addToCart
            // reads it from there. The loading spinner stays until quantityAvailable or an error
            // flash bar stops it.
            onDone = {
                vm.productInfo.quantity = it
                vm.addToCart()
                showButtonLoading()
            }
            // Cancelling clears the chosen size and color in the view model and resets selectedQty
            // to 1.
            onCancel = {
                vm.resetSelectedOptions()
            }
        }.show(childFragmentManager)
    }

    fun showButtonLoading() {
        btnAddToCart.showLoading()
    }

    private fun setupTabLayout() {
        tabLayout.setupWithViewPager(imagesPager)
    }

    private fun observeVm() {
        vm.product.observe(viewLifecycleOwner, { product ->
            showProductData(product)
        })
        vm.isFavorite.observe(viewLifecycleOwner, { productFavorite ->
            toggleFavoriteImage(productFavorite)
        })
        vm.quantityAvailable.observe(viewLifecycleOwner, { quantity ->
            toggleBuyButton(quantity)
            // Every new availability value also ends the spinner started in the quantity sheet's
            // onDone.
            btnAddToCart.hideLoading()
        })
        // Each result of vm.quantityAvailable() opens the quantity sheet, capped at the chosen
        // variant's remaining stock after what is already in the cart.
        vm.variantAvailableQuantity.observe(viewLifecycleOwner, { quantity ->
            selectProductQty(quantity)
        })
    }

    private fun toggleBuyButton(isProductAvailable: Boolean) {
        // Starts disabled and grey, and switches to enabled with the shop color only when stock is
        // available. Without a context, the button is left unchanged.
        context?.let { context ->
            btnAddToCart.isEnabled = false
            btnAddToCart.setButtonColor(ContextCompat.getColor(context, R.color.grey_buy_btn))
            if (isProductAvailable) {
                btnAddToCart.isEnabled = true
                btnAddToCart.setButtonColor(ContextCompat.getColor(context, R.color.new_theme_shop_light))
            }
        }
    }

    private fun trackInvitiation() {
        // Records the share through ShareInviteHelper with the label "share", the same value set
        // as campaign in generateInvitationLink.
        ShareInviteHelper.trackInvite(context, "share", null)
    }

    @SuppressLint("SetTextI18n")
    private fun showProductData(product: ProductItem) {
        showImages(product)
        layoutTitleText?.text = product.collection
        showDescription(product)
        showSubDescription(product)
        showSoldBy(product)
        showPrice(product)
        tv_badge_label.visibility = View.GONE
        btnAddToCart.isClickable = true
        btnAddToCart.isEnabled = true
        if (product.isDiscounted()) {
            tv_badge_label.visibility = View.VISIBLE
            tv_badge_label.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(tv_badge_label.context, R.color.discount_color))
            product.discountPercent?.let {
                tv_badge_label.text = tv_badge_label.context.resources.getString(R.string.discount, it)
            }
        }
        // The out-of-stock tint always applies, but the out_of_stock text is set only when
        // discountPercent is non-null; otherwise this block leaves the label text unchanged.
        if (vm.product.value?.currentlyNotInStock == true) {
            toggleBuyButton(!vm.product.value!!.currentlyNotInStock)
            tv_badge_label.visibility = View.VISIBLE
            tv_badge_label.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(tv_badge_label.context, R.color.play_theme_color))
            if (product.discountPercent != null) {
                tv_badge_label.text = tv_badge_label.context.resources.getString(R.string.out_of_stock)
            }
        }
        // Hidden when empty or equal to the title ignoring case; for example, title "Cat" with
        // description "cat" shows no description.
        if (product.description.isNotEmpty() && product.description.toLowerCase() != product.title.toLowerCase()) {
            tvProductDescription.text = product.description
        } else {
            tvProductDescription.gone()
        }
        bindSizeVariant()
        bindColorVariant()
    }

    /**
     * Lays chips out in rows from left to right and wraps onto new lines, with items aligned to
     * the start.
     */
    private fun createFlexboxLayoutManager(): FlexboxLayoutManager {
        return FlexboxLayoutManager(context).apply {
            flexWrap = FlexWrap.WRAP
            flexDirection = FlexDirection.ROW
            alignItems = AlignItems.FLEX_START
            justifyContent = JustifyContent.FLEX_START
        }
    }

    /**
     * The size label and list show only for products with size options. For those, the options are
     * fetched, and each availableSizes emission rebuilds the size adapter.
     */
    private fun bindSizeVariant() {
        tv_size_variant.toggleGone(vm.product.value?.hasSizeOptions() ?: false)
        rv_size_variant.toggleGone(vm.product.value?.hasSizeOptions() ?: false)
        if (vm.product.value?.hasSizeOptions() == true) {
            val layoutManager = createFlexboxLayoutManager()
            rv_size_variant.layoutManager = layoutManager
            vm.getSizeOptions()
            vm.availableSizes.observe(viewLifecycleOwner, {
                updateSizeVariantAdapter(it)
            })
        }
    }

    private fun bindColorVariant() {
        tv_color_variant.toggleGone(vm.product.value?.hasColorOptions() ?: false)
        rv_color_variant.toggleGone(vm.product.value?.hasColorOptions() ?: false)
        if (vm.product.value?.hasColorOptions() == true) {
            val layoutManager = createFlexboxLayoutManager()
            rv_color_variant.layoutManager = layoutManager
            vm.getColorOptions()
            vm.availableColors.observe(viewLifecycleOwner, {
                updateColorVariantAdapter(it)
            })
        }
    }

    /**
     * Builds the size chips. When the product also has colors, variants are merged by title
     * through filterDuplicate so an available entry comes first, and distinctBy keeps that first
     * entry; for size-only products the list is used as given. Example: M sold out in red and M in
     * stock in blue collapse to one available M.
     */
    private fun updateSizeVariantAdapter(options: List<ProductVariantViewModel>?) {
        var sizeOptionsList = mutableListOf<ProductVariantViewModel>()
        if (vm.product.value?.hasColorOptions() == true) {
            options?.forEach { variant ->
                filterDuplicate(sizeOptionsList, variant)
            }
        } else {
            options?.toMutableList()?.let { sizeOptionsList = it }
        }
        val distinctSizeOptions = sizeOptionsList.distinctBy {
            it.title
        }.sortedBy {
            it.title
        }.toArrayList()

        val variantSizeAdapter = VariantSelectAdapter(distinctSizeOptions, true)
        // Restores the highlighted chip from the view model's selectedSize; the position is -1
        // when that title is not in the list.
        vm.selectedSize?.let {
            variantSizeAdapter.selectedPosition = distinctSizeOptions.indexOfFirst { variantSelectionViewModel -> variantSelectionViewModel.title == it }
        }
        rv_size_variant.adapter = variantSizeAdapter
        // Selecting a size stores it and checks stock. With colors not yet chosen, a sold-out size
        // is unset and the color chips are rebuilt with colors unavailable in that size marked.
        // Otherwise the exact size and color pair is looked up and the size is unset when that
        // pair is missing or at zero. Deselecting clears the size and rebuilds the chips.
        variantSizeAdapter.onItemSelected = { variantViewModel, isSelected ->
            if (isSelected) {
                vm.selectedSize = variantViewModel.title
                isSizeVariantSelected()
                toggleOutOfStockLabel(false)
                if (vm.product.value?.hasColorOptions() == true && vm.selectedColor == null) {
                    if (variantViewModel.quantityAvailable == 0) {
                        toggleOutOfStockLabel(true)
                        vm.selectedSize = null
                    }
                    // Called after the possible reset, so for a sold-out size selectedSize is
                    // already null and filterColorListBasedOnSize marks no color.
                    updateColorVariantAdapter(filterColorListBasedOnSize())
                } else {
                    // availableSizes entries carry both size and color, so this finds the exact
                    // variant. Example: size L with red chosen, where no red L exists, gives null
                    // and is treated as out of stock.
                    val sizeQuantity = vm.availableSizes.value?.firstOrNull {
                        it.size == vm.selectedSize && it.color == vm.selectedColor
                    }?.quantityAvailable
                    if (sizeQuantity == null || sizeQuantity == 0) {
                        toggleOutOfStockLabel(true)
                        vm.selectedSize = null //["Unset" size as no interactions with OOS variants]
                    }
                }
            } else {
                toggleOutOfStockLabel(false)
                vm.selectedSize = null
                if (vm.product.value?.hasColorOptions() == true) {
                    updateColorVariantAdapter(vm.availableColors.value)
                }
                // With no color chosen, the size chips are rebuilt from the unfiltered options,
                // which drops any marks left by an earlier color choice.
                if (vm.selectedColor == null) {
                    updateSizeVariantAdapter(vm.availableSizes.value)
                }
            }
        }
    }

    /**
     * Builds one color chip per title. distinctBy keeps the first variant per title in list order,
     * without the availability merge used for sizes. The hex is written into the option objects
     * themselves, so entries of availableColors passed in also gain it.
     */
    private fun updateColorVariantAdapter(options: List<ProductVariantViewModel>?) {
        val colorOptions = options?.distinctBy { it.title }?.map {
            val colorhex = colorList.firstOrNull { colorModel -> colorModel.name == it.title }?.hex
            if (colorhex?.isNotEmpty() == true) {
                it.hex = colorList.firstOrNull { colorModel -> colorModel.name == it.title }?.hex
            }
            it
        }?.sortedBy { it.title }
        var variantColorAdapter = VariantSelectAdapter(colorOptions.toArrayList(), false)
        // When any option still lacks a hex after the lookup, the adapter is created with true
        // instead of false, the same flag the size adapter always gets.
        if (colorOptions?.any { it.hex.isNullOrEmpty() } == true) {
            variantColorAdapter = VariantSelectAdapter(colorOptions.toArrayList(), true)
        }
        vm.selectedColor?.let {
            variantColorAdapter.selectedPosition =
                    colorOptions?.indexOfFirst { colorOptionList ->
                        colorOptionList.title == it
                    } ?: -1
        }
        rv_color_variant.adapter = variantColorAdapter
        // Mirrors the size callback with the roles swapped. With sizes not yet chosen, a sold-out
        // color is unset and the size chips are rebuilt from filterSizeListBasedOnColor. Otherwise
        // the exact pair is checked against availableColors, and the color is unset when missing
        // or at zero.
        variantColorAdapter.onItemSelected = { variantViewModel, isSelected ->
            if (isSelected) {
                toggleOutOfStockLabel(false)
                vm.selectedColor = variantViewModel.title
                isColorVariantSelected()
                if (vm.product.value?.hasSizeOptions() == true && vm.selectedSize == null) {
                    if (variantViewModel.quantityAvailable == 0) {
                        toggleOutOfStockLabel(true)
                        vm.selectedColor = null //["Unset" color as no interactions with OOS variants]
                    }
                    updateSizeVariantAdapter(filterSizeListBasedOnColor())
                } else {
                    val colorQuantity = vm.availableColors.value?.firstOrNull {
                        it.size == vm.selectedSize && it.color == vm.selectedColor
                    }?.quantityAvailable
                    if (colorQuantity == null || colorQuantity == 0) {
                        toggleOutOfStockLabel(true)
                        vm.selectedColor = null
                    }
                }
            } else {
                toggleOutOfStockLabel(false)
                vm.selectedColor = null
                if (vm.product.value?.hasSizeOptions() == true) {
                    updateSizeVariantAdapter(vm.availableSizes.value)
                }
                if (vm.selectedSize == null) {
                    updateColorVariantAdapter(vm.availableColors.value)
                }
            }
        }
    }

    /**
     * Shows or hides the out-of-stock message, then scrolls to the bottom after layout so the
     * message is on screen.
     */
    private fun toggleOutOfStockLabel(outOfStockSize: Boolean) {
        tv_out_of_stock_error.toggleGone(outOfStockSize)
        sv_product_details.post {
            sv_product_details.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * Copies each size entry with isNotAvaliable true when a color is chosen and the entry is in
     * another color or sold out; with no color chosen, every entry passes unchanged. Example: blue
     * chosen and S existing only in red makes S unavailable. The merge then puts an available S
     * first if one exists.
     */
    private fun filterSizeListBasedOnColor(): List<ProductVariantViewModel> {
        val sizeList = mutableListOf<ProductVariantViewModel>()
        vm.availableSizes.value?.forEach {
            val sizeOptions = if (vm.selectedColor != null  && (it.color != vm.selectedColor || it.quantityAvailable == 0)) ProductVariantViewModel(
                    it.title, it.size, it.color, true, it.quantityAvailable, it.hex
            ) else it
            filterDuplicate(sizeList, sizeOptions)
        }
        return sizeList.toList()
    }

    /**
     * Color counterpart of filterSizeListBasedOnColor. It marks colors that are not offered in the
     * chosen size or are sold out, and returns the mutable list directly.
     */
    private fun filterColorListBasedOnSize(): List<ProductVariantViewModel> {
        val colorList = mutableListOf<ProductVariantViewModel>()
        vm.availableColors.value?.forEach {
            val colorOptions = if (vm.selectedSize != null && (it.size != vm.selectedSize || it.quantityAvailable == 0)) ProductVariantViewModel(
                    it.title, it.size, it.color, true, it.quantityAvailable, it.hex
            ) else it
            filterDuplicate(colorList, colorOptions)
        }
        return colorList
    }

    /**
     * Keeps at most one unavailable entry per title, but may hold several available ones. An
     * available variant is inserted before the first entry with the same title, so the first entry
     * per title is available whenever any is; callers rely on distinctBy taking that first entry.
     */
    private fun filterDuplicate(variantsList: MutableList<ProductVariantViewModel>, variant: ProductVariantViewModel) {
        val duplicate = variantsList.find { it.title == variant.title }
        if (duplicate == null) {
            //add the item to the list
            variantsList.add(variant)
        } else {
            if (!variant.isNotAvaliable) {
                //insert the item which has quantity avaliable before the existing one with the same title
                val index = variantsList.indexOfFirst { it.title == variant.title }
                variantsList.add(index, variant)
            }
        }
    }

    /** Return the list parsed from the colors_list json which has all color names and their color codes */
    private fun getAllColorList(): List<ColorModel> {
        // Reads the whole raw JSON into memory and maps it with Gson. A malformed file throws
        // here, on the first use of colorList.
        val inputStream = resources.openRawResource(gacha.common.presentation.R.raw.colors_list)
        val jsonString = inputStream.bufferedReader().use(BufferedReader::readText)
        return Gson().fromJson(jsonString, Array<ColorModel>::class.java).asList()
    }

    private fun showPrice(product: ProductItem) = with(tvPrice) {
        // Clears the strike-through first, because a reused view may still carry it from a
        // previous product. API 23 and above use a foreground drawable; older versions use the
        // paint flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = null
        } else {
            paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        // Formatted with grouping separators; for example, 12000 becomes "12,000" in an English
        // locale.
        text = String.format("%,d", product.priceInPoints())
        this@ProductDetailFrag.tv_discount_Price.visibility = View.GONE
        // Only a discount with a non-blank percent changes the price views. tv_discount_Price then
        // shows priceInPoints, and tvPrice gets the strike-through and the discountInPoints value.
        if (product.isDiscounted() && (!product.discountPercent.isNullOrBlank())) {
            this@ProductDetailFrag.tv_discount_Price.visibility = View.VISIBLE
            this@ProductDetailFrag.tv_discount_Price.text = String.format("%,d", product.priceInPoints())
            tvPrice.apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    foreground = context.getDrawable(R.drawable.points_strike)
                } else {
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
            text = String.format("%,d", product.discountInPoints())
        }
    }

    private fun showImages(product: ProductItem) {
        // A product without images leaves the pager's current adapter in place. The adapter is
        // also set only while the fragment has an activity.
        if (product.images.isEmpty()) return
        activity?.let {
            view?.imagesPager?.adapter = ProductImagePagerAdapter(product.images, childFragmentManager)
        }
    }

    /**
     * Any error flash bar also stops the add-to-cart spinner, so a spinner started in onDone does
     * not keep running after a failure.
     */
    override fun showErrorInFlashBar(contentRes: Int, duration: Long): StandardFlashbar {
        btnAddToCart.hideLoading()
        return super.showErrorInFlashBar(contentRes, duration)
    }

    private fun showDescription(product: ProductItem) = with(tvDescription) {
        val prize = product.metadata.prize?.value ?: ""
        val title = product.title
        val series = product.metadata.series?.value ?: ""
        // Joins prize and title with "," and puts series on its own line; missing prize or series
        // values become empty strings.
        text = listOf(prize, title).separated(",") + "\n" + series
    }

    private fun showSubDescription(product: ProductItem) = with(tvSubDescription) {
        val material = product.metadata.material?.value
        val height = product.metadata.height?.value
        val width = product.metadata.width?.value
        val depth = product.metadata.depth?.value
        val units = product.metadata.depthUnit?.value
        val volume = product.variants.first().weight
        val volumeUnit = product.variants.first().weightUnit.first().toLowerCase()
        val prefixes = mutableListOf<String?>()
        val sizes = mutableListOf<String?>()
        if (material != null) {
            prefixes.add(material)
        }
        if (height != null && height.toDouble() != 0.0) {
            sizes.add(height)
        }
        if (width != null && width.toDouble() != 0.0) {
            sizes.add(width)
        }
        if (depth != null && depth.toDouble() != 0.0) {
            sizes.add(depth)
        }
        // Whitespace is stripped from the joined dimensions, and the depth unit is appended once
        // after all of them.
        val sizeVolumeString = sizes.separated("x").replace("\\s".toRegex(), "")
        if (sizeVolumeString.isNotEmpty()) {
            prefixes.add(sizeVolumeString + units)
        }
        if (volume.toDouble() != 0.0) {
            // The first variant's weight is appended with only the first letter of its unit,
            // lowercased.
            prefixes.add(volume + volumeUnit)
        }
        val sub = prefixes.separated(",")
        val subDescription = sub.trim()
        tvSubDescription.visible()
        // Hidden when empty or exactly equal to the title; this comparison is case-sensitive,
        // unlike the description check.
        if (subDescription.isNotEmpty() && !subDescription.equals(product.title)) {
            tvSubDescription.text = subDescription
        } else {
            tvSubDescription.gone()
        }
    }

    /**
     * The supplier rows are hidden when there is no supplier name. When a URL is present, the name
     * becomes a hyperlink.
     */
    private fun showSoldBy(product: ProductItem) {
        val supplierName = product.metadata.supplierName?.value
        val supplierUrl = product.metadata.supplierUrl?.value
        if (supplierName == null) {
            tvSoldBy.gone()
            tvSoldByTitle.gone()
            return
        } else {
            tvSoldBy.visible()
            tvSoldByTitle.visible()
        }
        if (supplierUrl == null) {
            tvSoldBy.text = supplierName
        } else {
            tvSoldBy.hyperlink(supplierName, supplierUrl)
        }
    }

    private fun toggleFavoriteImage(selected: Boolean) {
        val favoriteDrawable = if (selected) R.drawable.ic_fav_shop_active else R.drawable.ic_fav_shop_inactive
        btnFavorite.setImageResource(favoriteDrawable)
    }

    private fun loadProduct() {
        // The view model skips the favorite lookup for signed-out users, so isFavorite does not
        // emit and the icon is not updated.
        vm.product(productId)
        vm.isFavorite(productId)
    }

    /**
     * Builds one ACTION_SEND intent per app that handles plain text, each pinned to its package.
     * The package in FACEBOOK_PACKAGE_NAME gets linkForFacebook and every other app gets link. The
     * first intent becomes the chooser's target and the rest go into EXTRA_INITIAL_INTENTS, so at
     * least one matching app is required for removeAt(0).
     */
    fun openShareIntent(context: Context, title: String, link: String, linkForFacebook: String): Intent {
        val appInfoList = mutableListOf<Intent>()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = INTENT_TYPE_TEXT

        // Get all applications for sharing text
        val packageManager = context.packageManager
        val platformList = packageManager.queryIntentActivities(intent, 0)

        for (info in platformList) {
            val packageName = info.activityInfo.packageName
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = INTENT_TYPE_TEXT
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            if (TextUtils.equals(packageName, FACEBOOK_PACKAGE_NAME)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkForFacebook)
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, link)
            }
            shareIntent.setPackage(packageName)
            appInfoList.add(shareIntent)
        }

        // Share intent
        val intentChooser = Intent.createChooser(appInfoList.removeAt(0), title)
        intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, appInfoList.toTypedArray())
        return intentChooser
    }

    companion object {
        const val TAG = "ProductDetailFrag"
        private const val ARG_PRODUCT_ID = "productId"
        private const val ARG_FROM_CHECKOUT = "isFromCheckout"
        private const val ARG_FROM_FAVORITES = "isFromFavorites"
        private const val ARG_FROM_SEARCH = "isFromSearch"

        /**
         * All three flags are always written, so the nullable getters read true or false for
         * instances made here.
         */
        fun newInstance(productId: String, isFromCheckout: Boolean, isFromFavorites: Boolean,isFromSearch: Boolean): ProductDetailFrag {
            return ProductDetailFrag().apply {
                arguments = Bundle().apply {
                    putString(ARG_PRODUCT_ID, productId)
                    putBoolean(ARG_FROM_CHECKOUT, isFromCheckout)
                    putBoolean(ARG_FROM_FAVORITES, isFromFavorites)
                    putBoolean(ARG_FROM_SEARCH, isFromSearch)
                }
            }
        }
    }
}
