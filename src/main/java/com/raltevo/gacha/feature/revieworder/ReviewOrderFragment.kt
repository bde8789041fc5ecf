/*
 * Shows an order review screen for three fragmentType values: a cart review with the
 * payment-choice buttons, a final review that places the order, and the details of an existing
 * order opened from settings. newInstance stores its inputs in the fragment arguments.
 * doOnViewCreated calls init, which picks the mode, sets which layout sections are visible and, in
 * the two checkout modes, loads the cart and subscribes to the view model's LiveData in observe. A
 * cart emission requests shipping rates, the first rate is selected, and that selection flag gates
 * the place-order button, which checks out with a vault id or a Google Pay token. The Google Pay
 * button runs requestPayment, and its result comes back through onActivityResult and moves on to
 * the shipping address screen with the token.
 */
package com.raltevo.gacha.feature.revieworder

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.samples.wallet.PaymentsUtil
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.kusu.loadingbutton.LoadingButton
import com.shopify.buy3.Storefront
import com.raltevo.gacha.feature.revieworder.di.injectFeature
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.data.model.BillingAddressModel
import gacha.common.data.util.ProductPointsHelper
import gacha.common.presentation.navigation.CartScreen
import gacha.common.presentation.navigation.CustomerServiceScreen
import gacha.common.presentation.navigation.MyOrdersScreen
import gacha.common.presentation.navigation.NavigateToMyOrdersListener
import gacha.common.presentation.navigation.ProductDetailsScreen
import gacha.common.presentation.navigation.ShippingAddressScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.adapter.MarginItemDecoration
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.dialog.checkout.CheckoutSuccessDialog
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.AddressUtil
import gacha.common.presentation.util.popUntilFragment
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * The layout id and toolbar colour come from the overrides below, and the title views are filled
 * through setupTitleView.
 */
class ReviewOrderFragment : BaseTitleFrag<ReviewOrderViewModel>(), ScreenWithTopBar, HasToolbar {

    /**
     * Holds a colour resource id, not a resolved colour value.
     */
    override val toolbarColor: Int = R.color.settings_theme_color

    override var layoutId: Int = R.layout.frag_review_order
    /**
     * Resolved on first access, which comes after onCreate has run injectFeature.
     */
    override val vm: ReviewOrderViewModel by lazy {
        getViewModel<ReviewOrderViewModel>()
    }

    // The values newInstance gets are kept in the arguments, so a screen the system recreates
    // still has them.
    private val args: Bundle get() = arguments ?: Bundle().also { arguments = it }
    /**
     * Read from the arguments on every access. When it was never set, the getter returns null,
     * init falls to its empty else branch, and onStart leaves checkoutIndex unchanged.
     */
    var fragmentType: FragmentType?
        get() = args.getSerializable("fragmentType") as FragmentType?
        set(value) = args.putSerializable("fragmentType", value)
    /**
     * Kept outside the arguments and rebuilt from scratch on every cart emission. It is the sum of
     * quantity × priceInPoints over all cart lines, so 2 × 150 plus 1 × 300 gives 600.
     */
    var totalPrice: Int = 0
    /**
     * Read only in the SETTING_ORDER_DETAILS branch of init. There it supplies the summary, the
     * line items, the shipping address and the tracking data.
     */
    var order: Storefront.OrderEdge?
        get() = args.getSerializable("order") as Storefront.OrderEdge?
        set(value) = args.putSerializable("order", value)
    /**
     * In the two checkout modes this is formatted with province, not provinceCode, and shown as
     * the shipment address once cart items arrive.
     */
    var shippingAddress: Storefront.MailingAddress?
        get() = args.getSerializable("shippingAddress") as Storefront.MailingAddress?
        set(value) = args.putSerializable("shippingAddress", value)
    /**
     * Used twice: it is mapped into a BillingAddressModel for checkout, and its name and formatted
     * address fill the billing section.
     */
    var billingAddress: Storefront.MailingAddressInput?
        get() = args.getSerializable("billingAddress") as Storefront.MailingAddressInput?
        set(value) = args.putSerializable("billingAddress", value)
    /**
     * Shown as-is in the payment section of the final review.
     */
    var paymentInfo: String?
        get() = args.getString("paymentInfo")
        set(value) = args.putString("paymentInfo", value)
    /**
     * Sent as the payment token when no vaultId is set. Back navigation also reads it to choose
     * which checkoutIndex to store.
     */
    var googlePaytoken: String?
        get() = args.getString("googlePaytoken")
        set(value) = args.putString("googlePaytoken", value)
    /**
     * When it is non-null it decides the checkout path. A non-null but empty string starts neither
     * the vault path nor the Google Pay path.
     */
    var vaultId: String?
        get() = args.getString("vaultId")
        set(value) = args.putString("vaultId", value)
    /**
     * Created with the fragment and reused by every mode. Tapping a row passes that row's id to
     * onItemSelected.
     */
    val shipAdapter = ReviewOrderShipmentAdapter { itemId ->
        onItemSelected(itemId)
    }
    /**
     * Assigned only in the CHECKOUT_REVIEW_ORDER_PAYMENT branch of init, and only when an activity
     * is attached. requestPayment reads it, so it must be assigned before then.
     */
    private lateinit var paymentsClient: PaymentsClient
    /**
     * onActivityResult matches on this same value to know which results belong to the payment
     * sheet.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    var listener: NavigateToMyOrdersListener? = null
    /**
     * Set from vm.onShippingRateSelected. The place-order click proceeds only while it is true. It
     * is not stored in the arguments, so it starts as false on every new instance.
     */
    var shippingRateSelected: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // injectFeature runs before super.onCreate, so it has already run when the base class's
        // creation code executes.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        init()
    }

    /**
     * Runs on every start, including a return from another screen, so checkoutIndex is rewritten
     * each time the fragment becomes visible.
     */
    override fun onStart() {
        super.onStart()

        if (fragmentType == FragmentType.CHECKOUT_REVIEW_ORDER) {
            vm.pref.checkoutIndex = 4

        } else if (fragmentType == FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT) {
            vm.pref.checkoutIndex = 1
        }
    }

    /**
     * Wires the shipment list, fills and arranges the views for the current fragmentType, and
     * attaches the click handlers and the checkout error observer. Both checkout branches call
     * observe, while the settings branch binds data directly from order.
     */
    private fun init() {
        // The shipment list gets its adapter before the mode branch, so bindDataToOrderDetails can
        // fill shipAdapter and have the rows appear.
        view?.findViewById<RecyclerView>(R.id.reviewOrderShipmentItemList)
            ?.apply {
                adapter = shipAdapter
                layoutManager = LinearLayoutManager(this@ReviewOrderFragment.context, LinearLayoutManager.VERTICAL, false)
            }

        when (fragmentType) {
            FragmentType.CHECKOUT_REVIEW_ORDER -> {
                setupTitleView(getString(R.string.review_order), R.drawable.ic_back_shop)
                // false selects the shop styling: the totals row is shown and the order-details
                // summary is hidden.
                setupOrderSummary(false)
                vm.getCartItems()
                showOrderReviewDetailsLayout()
                observe()

            }
            FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT -> {
                setupTitleView(getString(R.string.review_order), R.drawable.ic_back_shop)
                setupOrderSummary(false)
                // The payments client needs an activity. Its availability result arrives later
                // through isGooglePayAvailable, which observe subscribes to.
                activity?.let {
                    paymentsClient = PaymentsUtil.createPaymentsClient(it)
                    vm.checkGooglePaymentAvailability(paymentsClient)
                }
                vm.getCartItems()
                showCartOrderDetailsLayout()
                observe()
            }
            FragmentType.SETTING_ORDER_DETAILS -> {
                setupTitleView(getString(R.string.settings_my_orders), R.drawable.ic_back_settings)
                setupOrderSummary(true)
                // When order or its node is null, nothing is bound, but the settings layout is
                // still switched on below.
                order?.node?.let {
                    bindDataToOrderSummaryLayout(it)
                    bindDataToOrderDetails(it)

                    // Builds the name and the formatted address from the order's own shipping
                    // address. This path uses provinceCode, where the checkout path uses province.
                    val (shippingName,
                        shippingAddress) = it.shippingAddress.let { shippingAddress ->
                        val shippingName = shippingAddress.name
                        val shippingAddressFormatted = AddressUtil.getFormattedAddress(
                            shippingAddress.address1, shippingAddress.address2,
                            shippingAddress.city, shippingAddress.provinceCode,
                            shippingAddress.zip
                        )

                        Pair(shippingName, shippingAddressFormatted)
                    }
                    bindShippingAddress(shippingName, shippingAddress)
                    bindTrackAndCustomerService(it)


                }
                showOrderDetailsSettingsLayout()
            }

            else -> {

            }
        }
        // A click shows the spinner at once. It then sends a checkout only when a shipping rate
        // has been selected. With vaultId "v1", vm.checkout gets the vault id with a null method
        // and token. With a null vaultId and a token, the call goes through checkOutWithGooglePay.
        // With both null, nothing is sent.
        view?.findViewById<LoadingButton>(R.id.buttonPlaceOrder)?.setOnClickListener {
            view?.findViewById<LoadingButton>(R.id.buttonPlaceOrder)?.showLoading()
            if (shippingRateSelected) {
                // The fields are passed by position in the constructor order shown: both address
                // lines, city, country, first and last name, province and zip.
                val customerAddress = billingAddress?.let {
                    BillingAddressModel(
                        it.address1,
                        it.address2,
                        it.city,
                        it.country,
                        it.firstName,
                        it.lastName,
                        it.province,
                        it.zip
                    )
                }
                vaultId?.let {
                    if (it.isNotEmpty()) {
                        val vaultId = it
                        // The checkout id is read from preferences at click time, not when the
                        // view is created.
                        val checkoutId = vm.pref.checkoutId
                        vm.checkout(checkoutId, vaultId, null, null, customerAddress!!)
                    }
                } ?: run {
                    checkOutWithGooglePay(customerAddress!!)
                }

            }

        }
        // Goes to the shipping address screen without payment info or a token.
        view?.findViewById<AppButton>(R.id.bn_CreditCardCheckout)?.setOnClickListener {
            navigateTo(ShippingAddressScreen(fromSettings = false))
        }

        view?.findViewById<LinearLayout>(R.id.orderDetailCustomerService)?.setOnClickListener {
            navigateTo(CustomerServiceScreen())
        }

        // A checkout error turns the place-order button back on, which also hides its spinner. It
        // then shows an ErrorDialog, but only while an activity is attached.
        vm.checkoutError.observe(viewLifecycleOwner, { error ->
            enablePlaceOrderButton()
            activity?.let {
                val dialog = ErrorDialog.newInstance(error)
                dialog.show(it.supportFragmentManager)
            }
        })
    }

    /**
     * Does nothing when googlePaytoken is null. Otherwise it passes "googlePay" as the method,
     * with a null vault id.
     */
    private fun checkOutWithGooglePay(customerAddress: BillingAddressModel) {

        googlePaytoken?.let {
            val checkoutId = vm.pref.checkoutId
            vm.checkout(checkoutId, null, "googlePay", it, customerAddress)
        }
    }

    /**
     * Final review layout: the shipping, payment, shipment and billing sections and the
     * place-order buttons are shown. Tracking, customer service and the payment-choice buttons are
     * hidden, and the place-order button is reset to its enabled look.
     */
    private fun showOrderReviewDetailsLayout() {
        view?.findViewById<LinearLayout>(R.id.ll_shipping_and_handling)?.visible()
        view?.findViewById<AppTextView>(R.id.tv_payment_information)?.visible()
        view?.findViewById<LinearLayout>(R.id.ll_payment_information)?.visible()

        view?.findViewById<LinearLayout>(R.id.ll_shipment_address)?.visible()
        view?.findViewById<AppTextView>(R.id.tv_shipment_address)?.visible()
        view?.findViewById<LinearLayout>(R.id.ll_reviewOrderBillingAddress)?.visible()

        view?.findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer)?.gone()
        view?.findViewById<View>(R.id.orderDetailTrackShipmentDivider)?.gone()
        view?.findViewById<LinearLayout>(R.id.orderDetailCustomerService)?.gone()
        view?.findViewById<View>(R.id.orderDetailCustomerServiceDivider)?.gone()

        view?.findViewById<LinearLayout>(R.id.containerShopButtons)?.visible()
        view?.findViewById<LinearLayout>(R.id.containerCheckoutButtons)?.gone()
        view?.findViewById<AppTextView>(R.id.credit_card_tip)?.visible()
        enablePlaceOrderButton()

    }

    /**
     * Makes the button clickable and enabled, stops its spinner and applies the shop colour. It is
     * used when the final review layout is set up and after a checkout error.
     */
    private fun enablePlaceOrderButton() {
        val button = view?.findViewById<LoadingButton>(R.id.buttonPlaceOrder)
        button?.run {
            setClickable(true)
            setEnabled(true)
            hideLoading()
            context?.let {
                setButtonColor(ContextCompat.getColor(it, R.color.new_theme_shop_light))
            }
        }
    }

    /**
     * Used after a completed checkout. It turns the button grey and disables it, and the spinner
     * is hidden.
     */
    fun disablePlaceOrderButton() {
        val button = view?.findViewById<LoadingButton>(R.id.buttonPlaceOrder)
        button?.run {
            setEnabled(false)
            hideLoading()
            context?.let {
                setButtonColor(ContextCompat.getColor(it, R.color.grey_buy_btn))
            }
        }
    }

    /**
     * Settings layout: only the shipment address, tracking, customer service and the review
     * container are shown. Payment, billing, shipping-and-handling and both button rows are
     * hidden.
     */
    private fun showOrderDetailsSettingsLayout() {
        view?.findViewById<LinearLayout>(R.id.ll_shipping_and_handling)?.gone()
        view?.findViewById<AppTextView>(R.id.tv_payment_information)?.gone()
        view?.findViewById<LinearLayout>(R.id.ll_payment_information)?.gone()
        view?.findViewById<LinearLayout>(R.id.ll_reviewOrderBillingAddress)?.gone()

        view?.findViewById<LinearLayout>(R.id.ll_shipment_address)?.visible()
        view?.findViewById<AppTextView>(R.id.tv_shipment_address)?.visible()

        view?.findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer)?.visible()
        view?.findViewById<View>(R.id.orderDetailTrackShipmentDivider)?.visible()
        view?.findViewById<LinearLayout>(R.id.orderDetailCustomerService)?.visible()
        view?.findViewById<View>(R.id.orderDetailCustomerServiceDivider)?.visible()

        view?.findViewById<LinearLayout>(R.id.containerShopButtons)?.gone()
        view?.findViewById<LinearLayout>(R.id.containerCheckoutButtons)?.gone()
        view?.findViewById<LinearLayout>(R.id.reviewOrderContainer)?.visible()
        view?.findViewById<AppTextView>(R.id.credit_card_tip)?.gone()

    }

    /**
     * Payment-choice layout: everything except the order summary and the checkout buttons is
     * hidden, including the shipment address.
     */
    private fun showCartOrderDetailsLayout() {
        view?.findViewById<LinearLayout>(R.id.ll_shipping_and_handling)?.gone()
        view?.findViewById<AppTextView>(R.id.tv_payment_information)?.gone()
        view?.findViewById<LinearLayout>(R.id.ll_payment_information)?.gone()
        view?.findViewById<LinearLayout>(R.id.ll_reviewOrderBillingAddress)?.gone()

        view?.findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer)?.gone()
        view?.findViewById<View>(R.id.orderDetailTrackShipmentDivider)?.gone()
        view?.findViewById<LinearLayout>(R.id.orderDetailCustomerService)?.gone()
        view?.findViewById<View>(R.id.orderDetailCustomerServiceDivider)?.gone()

        view?.findViewById<LinearLayout>(R.id.containerShopButtons)?.gone()

        view?.findViewById<LinearLayout>(R.id.ll_shipment_address)?.gone()
        view?.findViewById<AppTextView>(R.id.tv_shipment_address)?.gone()

        view?.findViewById<LinearLayout>(R.id.containerCheckoutButtons)?.visible()
        view?.findViewById<AppTextView>(R.id.credit_card_tip)?.gone()

    }

    /**
     * The back icon is replaced only when a resource is given, so a null keeps the base class's
     * default.
     */
    private fun setupTitleView(title: String, iconRes: Int? = null) {
        layoutTitleText?.text = title
        if (iconRes != null) {
            layoutTitleBack?.setImageResource(iconRes)
        }
    }

    /**
     * true shows the order-details summary, hides the totals row and uses the settings colour for
     * the three headings. false does the reverse, with the shop colour.
     */
    private fun setupOrderSummary(isOrderDetailsSummaryBinned: Boolean) {
        if (isOrderDetailsSummaryBinned) {
            view?.findViewById<LinearLayout>(R.id.ll_OrderDetailsSummary)?.visible()
            view?.findViewById<LinearLayout>(R.id.ll_reviewTotalOrderItems)?.gone()
            context?.let {
                view?.findViewById<AppTextView>(R.id.tv_OrderSummary)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_settings))
                view?.findViewById<AppTextView>(R.id.tv_shipment)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_settings))
                view?.findViewById<AppTextView>(R.id.tv_shipment_address)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_settings))
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.ll_OrderDetailsSummary)?.gone()
            view?.findViewById<LinearLayout>(R.id.ll_reviewTotalOrderItems)?.visible()
            context?.let {
                view?.findViewById<AppTextView>(R.id.tv_OrderSummary)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_shop_light))
                view?.findViewById<AppTextView>(R.id.tv_shipment)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_shop_light))
                view?.findViewById<AppTextView>(R.id.tv_shipment_address)
                    ?.setTextColor(ContextCompat.getColor(it, R.color.new_theme_shop_light))
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun bindDataToOrderSummaryLayout(orderItem: Storefront.Order) {
        // The date string is filled from the short month text, the day of the month and the year
        // of processedAt, in that order.
        val dateTime = orderItem.processedAt
        view?.findViewById<AppTextView>(R.id.orderDetailDate)?.text = getString(
            R.string.order_date_placeholder,
            dateTime.monthOfYear().asShortText,
            dateTime.dayOfMonth().asText,
            dateTime.year().asText
        )

        view?.findViewById<AppTextView>(R.id.orderDetailNumber)
            ?.text = orderItem.orderNumber.toInt().toString()
        // The amount goes through Float and is printed with two decimals after a dollar sign, so
        // "5.5" is shown as "$5.50".
        orderItem.totalShippingPriceV2.amount.let {
            view?.findViewById<AppTextView>(R.id.orderShippingAndHandling)
                ?.text = "$" + "%.2f".format(it.toFloat())
        }
        // Lines with a null node are skipped. points adds up each line's ProductPointsHelper
        // result for its full quantity, and totalQty adds up the quantities.
        var totalQty = 0
        var points = 0
        orderItem.lineItems.edges.forEach { edges ->
            edges?.node?.let { node ->
                val amount = node.variant?.priceV2?.amount
                val quantity = node.quantity
                points += ProductPointsHelper(
                    amount = amount,
                    quantity = quantity
                ).points()
                totalQty += node.quantity
            }
        }

        view?.findViewById<AppTextView>(R.id.orderDetailTotal)
            ?.apply {
                // Only a total quantity of exactly one uses the singular text. Zero and any larger
                // count use the plural text, which also gets the count. For example, lines with
                // quantities 1 and 2 give 3 and the plural text.
                if (totalQty == 1) {
                    text = getString(R.string.settings_order_detail_total_placeholder_single, points)
                } else {
                    text = getString(R.string.settings_order_detail_total_placeholder_multiple, points, totalQty)
                }
            }

    }

    /**
     * Adds the margin decoration on each call and then replaces the shipment adapter's list. The
     * points here are computed for a quantity of one, so each row shows a unit price, unlike the
     * order total.
     */
    private fun bindDataToOrderDetails(orderItem: Storefront.Order) {
        view?.findViewById<RecyclerView>(R.id.reviewOrderShipmentItemList)
            ?.addItemDecoration(
                MarginItemDecoration(
                    resources.getDimension(R.dimen.order_detail_item_margin).toInt()
                )
            )

        val cartProductList = orderItem.lineItems.edges.map {
            ShipmentOrderItem(
                it.node.variant?.image?.originalSrc,
                it.node.title, ProductPointsHelper(
                    amount = it.node.variant?.priceV2?.amount, quantity = 1
                ).points(), it.node.variant?.product?.id?.toString(),
                it.node.quantity, it.node.variant?.weightUnit?.name, it.node.variant?.weight
            )
        }
        shipAdapter.cartList = cartProductList
        shipAdapter.notifyDataSetChanged()
    }

    private fun bindShippingAddress(shippingName: String, shippingAddress: String?) {
        view?.findViewById<AppTextView>(R.id.orderDetailShippingName)?.text = shippingName
        view?.findViewById<AppTextView>(R.id.orderDetailShippingAddress)?.text = shippingAddress

    }

    /**
     * Resets checkoutIndex to 0 before opening the product. isFromCheckout is true only in the
     * CHECKOUT_REVIEW_ORDER mode. The click event is logged after navigation starts.
     */
    private fun onItemSelected(itemId: String) {
        vm.pref.checkoutIndex = 0
        navigateTo(
            ProductDetailsScreen(
                productId = itemId,
                isFromCheckout = if (fragmentType == FragmentType.CHECKOUT_REVIEW_ORDER) true else false,
                isFromFavorites = false,
                isFromSearch = false
            )
        )
        vm.logProductClickedEvent(itemId)
    }

    /**
     * Reads only the first successful fulfillment and its first tracking entry. When both exist,
     * it shows the tracking number, makes the row open the tracking URL with ACTION_VIEW, and
     * returns early. In every other case, the tracking row and its divider are hidden.
     */
    private fun bindTrackAndCustomerService(order: Storefront.Order) {
        val fulfillments = order.successfulFulfillments

        if (fulfillments.isNullOrEmpty().not()) {
            val fulfillment = fulfillments.first()
            val trackingInfos = fulfillment.trackingInfo

            if (trackingInfos.isNullOrEmpty().not()) {
                val trackingInfo = trackingInfos.first()
                view?.findViewById<AppTextView>(R.id.orderDetailTrackShipment)?.text =
                    trackingInfo.number
                view?.findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer)
                    ?.setOnClickListener {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(trackingInfo.url))
                        startActivity(intent)
                    }
                return
            }
        }

        view?.findViewById<LinearLayout>(R.id.orderDetailTrackShipmentContainer)?.gone()
        view?.findViewById<View>(R.id.orderDetailTrackShipmentDivider)?.gone()
    }


    /**
     * Subscribes the checkout modes to Google Pay availability, cart items, shipping rates, rate
     * selection and checkout completion. The Google Pay observer is tied to the fragment; the
     * others are tied to the view lifecycle.
     */
    private fun observe() {

        // When Google Pay is available, the click handler is attached before the button is made
        // visible. Otherwise the button is hidden.
        vm.isGooglePayAvailable.observe(this, { isPayAvail ->
            if (isPayAvail) {
                view?.findViewById<ImageButton>(R.id.btn_googlePay)?.setOnClickListener {
                    requestPayment()
                }

                view?.findViewById<ImageButton>(R.id.btn_googlePay)?.visible()

            } else {
                view?.findViewById<ImageButton>(R.id.btn_googlePay)?.gone()
            }

        })

        // Each cart emission asks for shipping rates first and then rebuilds both lists, the
        // total, the addresses and the payment text from the new list.
        vm.cartItems.observe(viewLifecycleOwner, { cartList ->
            vm.getShippingRates()


            view?.findViewById<RecyclerView>(R.id.reviewOrderItemList)
                ?.apply {
                    // A new ReviewOrderItemAdapter is created on each emission, so the previous
                    // list is fully replaced.
                    val cartAdapter = ReviewOrderItemAdapter()
                    adapter = cartAdapter
                    layoutManager =
                        LinearLayoutManager(this@ReviewOrderFragment.context, LinearLayoutManager.VERTICAL, false)
                    cartAdapter.cartList = cartList
                    // The total is reset before summing, so a repeated emission replaces the
                    // earlier total instead of adding to it.
                    totalPrice = 0
                    cartList.forEach {
                        val linePoints = it.quantity * it.priceInPoints()
                        totalPrice += linePoints
                    }
                }

            // The label is built as a literal, for example "600 Points".
            view?.findViewById<AppTextView>(R.id.reviewOrderItemTotal)?.text = "$totalPrice Points"
            // Shipment rows carry the unit price in points, together with each item's quantity,
            // weight and weight unit.
            shipAdapter.cartList = cartList.map {
                ShipmentOrderItem(
                    it.productImage,
                    it.title,
                    it.priceInPoints(),
                    it.productId,
                    it.quantity, it.weightUnit, it.weight
                )
            }
            shipAdapter.notifyDataSetChanged()
            // The shipment address is shown only when a shipping address was passed in and the
            // formatter returns a non-null string.
            shippingAddress?.let {
                val address = AddressUtil.getFormattedAddress(
                    it.address1, it.address2,
                    it.city, it.province, it.zip
                )
                address?.let { org ->
                    bindShippingAddress("${shippingAddress?.firstName} ${shippingAddress?.lastName}", org)
                }
            }



            view?.findViewById<AppTextView>(R.id.reviewOrderPayment)?.text = paymentInfo
            view?.findViewById<AppTextView>(R.id.reviewOrderBillingName)?.text =
                "${billingAddress?.firstName} ${billingAddress?.lastName}"
            // Left empty when billingAddress is null, because the safe call makes the text null.
            view?.findViewById<AppTextView>(R.id.reviewOrderBillingAddress)?.text = billingAddress?.let {
                AddressUtil.getFormattedAddress(
                    it.address1, it.address2,
                    it.city, it.province, it.zip
                )
            }
            view?.findViewById<LinearLayout>(R.id.reviewOrderContainer)?.visible()
        })

        // The first rate returned is always shown and selected, and the user never picks one. An
        // empty list selects nothing.
        vm.onShippingRates.observe(viewLifecycleOwner, { response ->
            response?.firstOrNull()?.let {
                // The price goes into the shipping_price string through toString, and the rate's
                // handle is then sent for selection.
                view?.findViewById<AppTextView>(R.id.orderDetailShippingRate)
                    ?.text = getString(R.string.shipping_price, it.price.toString())

                vm.selectShippingRate(it.handle)
            }

        })
        // The latest result replaces the flag. The place-order handler in init reads it.
        vm.onShippingRateSelected.observe(
            viewLifecycleOwner,
            { response -> shippingRateSelected = response })

        // After a completed checkout, the button is disabled and a success dialog is shown. Both
        // dialog actions call removeBackStack, and the main action also opens My Orders.
        vm.onCheckoutComplete.observe(viewLifecycleOwner, { response ->
            disablePlaceOrderButton()
            activity?.let {
                val dialog = CheckoutSuccessDialog.newInstance {
                    description = getString(R.string.complete_checkout)
                    actionText = R.string.go_to_my_orders
                    onAction = {
                        removeBackStack()
                        activity?.navigateTo(MyOrdersScreen())
                    }
                    closeAction = {
                        removeBackStack()
                    }
                }

                dialog.show(it.supportFragmentManager)
            }
        })
    }

    /**
     * Resets checkoutIndex to 0 and calls popUntilFragment with the CartScreen tag on the
     * activity's fragment manager.
     */
    fun removeBackStack() {
        vm.pref.checkoutIndex = 0
        activity?.let {
            it.supportFragmentManager.popUntilFragment(CartScreen().tag())
        }
    }

    /**
     * Makes the Google Pay button unclickable for as long as the request is open. It builds a
     * PaymentDataRequest from the JSON that PaymentsUtil provides. AutoResolveHelper then resolves
     * the loadPaymentData task with request code 991, and the outcome is handled in
     * onActivityResult.
     */
    fun requestPayment() {
        val button = view?.findViewById<ImageButton>(R.id.btn_googlePay)
        button?.isClickable = false

        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest()
        if (paymentDataRequestJson == null) {
            Log.e("RequestPayment", "Can't fetch payment data request")
            return
        }
        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())

        if (request != null) {
            activity?.let {
                AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), it, LOAD_PAYMENT_DATA_REQUEST_CODE
                )
            }
        }
    }

    /**
     * Results with any other request code are ignored. For the payment request, the button becomes
     * clickable again whatever the result code was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {

                    // Returns if there is no intent or PaymentData can read nothing from it.
                    // Otherwise the parsed data goes to handlePaymentSuccess.
                    Activity.RESULT_OK ->
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let(::handlePaymentSuccess)
                        }

                    Activity.RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                    }

                    // Only the status code from the error intent is logged. There is no message
                    // for the user.
                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                    }
                }
                val button = view?.findViewById<ImageButton>(R.id.btn_googlePay)
                button?.isClickable = true
            }
        }
    }

    /**
     * Reads paymentMethodData from the PaymentData JSON. The token comes from tokenizationData,
     * and the card network and details come from info. These build a label such as "Google Pay
     * (…)", which is passed with the token to the shipping address screen. If any key is missing,
     * a JSONException is thrown and logged, and no navigation happens.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentInformation = paymentData.toJson() ?: return

        try {
            val paymentMethodData =
                JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            // Shows a warning dialog when the gateway type is PAYMENT_GATEWAY and the token equals
            // the fixed literal. The code below still runs and navigates afterwards.
            if (paymentMethodData.getJSONObject("tokenizationData").getString("type")
                == "PAYMENT_GATEWAY"
                && paymentMethodData.getJSONObject("tokenizationData").getString("token")
                == "examplePaymentMethodToken"
            ) {


                AlertDialog.Builder(context)
                    .setTitle("Warning")
                    .setMessage(
                        "Gateway name set to \"example\" - please modify " +
                            "Constants.java and replace it with your own gateway."
                    )
                    .setPositiveButton("OK", null)
                    .create()
                    .show()
            }
            val token =
                paymentMethodData.getJSONObject("tokenizationData").getString("token")
            val cardType = paymentMethodData.getJSONObject("info").getString("cardNetwork")
            val cardDetails = paymentMethodData.getJSONObject("info").getString("cardDetails")
            val paymentInfo = "Google Pay (${
                getString(
                    R.string.payment_info,
                    cardType, cardDetails
                )
            })"
            val button = view?.findViewById<ImageButton>(R.id.btn_googlePay)
            button?.isClickable = true
            navigateTo(ShippingAddressScreen(fromSettings = false, paymentInfo = paymentInfo, googlePayToken = token))

        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
        }

    }

    /**
     * Logs the status code of a failed payment data request.
     */
    private fun handleError(statusCode: Int) {
        // The message has the form "Error code: 8" for a status code of 8.
        val errorMessage = String.format("Error code: %d", statusCode)
        Log.w("loadPaymentData failed", errorMessage)

    }

    /**
     * Before the base back handling runs, the final review stores checkoutIndex 2 when there is no
     * Google Pay token and 3 when there is one. The payment-choice review stores 0, and other
     * types leave it unchanged.
     */
    override fun onBackNavigation() {
        when (fragmentType) {
            FragmentType.CHECKOUT_REVIEW_ORDER -> {
                if (googlePaytoken.isNullOrEmpty()) {
                    vm.pref.checkoutIndex = 2
                } else {
                    vm.pref.checkoutIndex = 3
                }
            }
            FragmentType.CHECKOUT_REVIEW_ORDER_PAYMENT -> {
                vm.pref.checkoutIndex = 0
            }
            else -> {}
        }
        super.onBackNavigation()
    }

    companion object {
        /**
         * A fixed name for this fragment. The shown code does not read it.
         */
        const val TAG = "ReviewOrderFragment"


        /**
         * Takes fragmentType as an Int and converts it through FragmentType.fromInt. Every other
         * parameter defaults to null, so callers pass only what their mode reads.
         */
        fun newInstance(
            shippingAddress: Storefront.MailingAddress? = null,
            billingAddress: Storefront.MailingAddressInput? = null,
            paymentInfo: String? = null,
            googlePayToken: String? = null,
            vaultId: String? = null,
            order: Storefront.OrderEdge? = null,

            fragmentType: Int
        ) =
            ReviewOrderFragment().apply {

                // The state is put in the arguments before the fragment is attached, and init
                // reads it when the view is created.
                this.fragmentType = FragmentType.fromInt(fragmentType)

                // Each assignment goes through a setter that writes into the arguments Bundle, so
                // a null parameter is stored under its key and read back as null.
                this.shippingAddress = shippingAddress

                this.billingAddress = billingAddress

                this.paymentInfo = paymentInfo

                this.vaultId = vaultId

                this.order = order

                this.googlePaytoken = googlePayToken

            }
    }
}
