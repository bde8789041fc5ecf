/*
 * Collects a card number, holder name, expiry date and CVV for a shipping address chosen earlier,
 * formats and checks them while they are typed, and asks the view model to vault the card. Card
 * number edits run through an Rx chain that strips spaces, asks the view model for the card type,
 * regroups the digits in fours and writes the result back on the main thread. Holder name and CVV
 * are checked after a 200 ms pause, and every field is checked again when it loses focus. The view
 * model's error LiveData toggle the error labels, and its vault result drives navigation to either
 * the review-order screen or the billing-address listener.
 */
package com.raltevo.gacha.feature.addeditpaymentmethod

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import android.os.Bundle
import com.shopify.buy3.Storefront
import com.raltevo.gacha.feature.addeditpaymentmethod.di.injectFeature
import com.raltevo.gacha.feature.revieworder.FragmentType
import gacha.common.core.ext.disposeBy
import gacha.common.data.model.CreditCardType
import gacha.common.presentation.navigation.NavigateToAddAddressListener
import gacha.common.presentation.navigation.ReviewOrderScreen
import gacha.common.presentation.navigation.v2.navigateTo
import gacha.common.presentation.navigation.v2.ScreenWithTopBar
import gacha.common.presentation.ui.toggleInvisible
import gacha.common.presentation.ui.edittext.EditTextFlow
import gacha.common.presentation.ui.edittext.addTextWatcher
import gacha.common.presentation.ui.frag.BaseTitleFrag
import gacha.common.presentation.ui.toolbar.HasToolbar
import gacha.common.presentation.util.popUntilFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_add_edit_payment_method.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AddEditPaymentMethodFragment : BaseTitleFrag<AddEditPaymentMethodViewModel>(),
    HasToolbar, ScreenWithTopBar {

    companion object {
        const val TAG = "AddEditPaymentMethodFragment"

        const val SELECTED_ADDRESS = "SELECTED_ADDRESS"

        /**
         * The address is kept only in the lateinit field, which the vault observer later reads for
         * the billing input and the navigation arguments.
         */
        fun newInstance(address: Storefront.MailingAddress) = AddEditPaymentMethodFragment().apply {
            selectedAddress = address
        }
    }

    override val vm by viewModel<AddEditPaymentMethodViewModel>()

    override var layoutId: Int = R.layout.fragment_add_edit_payment_method

    override val toolbarColor: Int = R.color.shop_theme_color

    private val EMPTY_STRING = ""
    private val WHITE_SPACE = " "

    private var lastSource = ""
    /**
     * Set by populateCardData and onStart; the Continue handler checks isInitialized before
     * reading it, and the vault observer reads it for the payment summary.
     */
    private lateinit var creditCardType: CreditCardType
    /**
     * Resolved in onAttach and cleared in onDetach; while null, the unchecked-billing path of the
     * vault observer does nothing.
     */
    private var navigateToBillingListener: NavigateToAddAddressListener? = null

    private lateinit var selectedAddress: Storefront.MailingAddress
    /**
     * Reset on every Continue click and set by the first non-empty vault id, so a value delivered
     * to the observer again without a new click does not navigate twice.
     */
    private var vaultCreated: Boolean = false

    // Length of the expiry date text before the latest edit
    private var previousLength = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The parent fragment wins over the activity; if neither implements the listener it stays
        // null.
        navigateToBillingListener = when {
            parentFragment != null && parentFragment is NavigateToAddAddressListener -> {
                parentFragment as NavigateToAddAddressListener
            }
            getActivity() != null && getActivity() is NavigateToAddAddressListener -> {
                getActivity() as NavigateToAddAddressListener
            }
            else -> null
        }
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        init()
        observeData()
    }

    override fun onStart() {
        super.onStart()
        // Marks this as checkout step 3; onBackNavigation moves it back to 2.
        vm.pref.checkoutIndex = 3
        // Restores the type label and creditCardType from digits already in the field, with the
        // spaces removed before classifying.
        if(etCardNumber.text.isNotEmpty()) {
            val cardType = removeSpaces(etCardNumber.text.toString()).let { source-> vm.getCardNumberType(source) }
            tvType.text = cardType.cardType
            creditCardType = cardType
        }
    }

    override fun onDetach() {
        super.onDetach()
        navigateToBillingListener = null
    }

    private fun init() {
        layoutTitleText?.text = getString( R.string.add_payment_method)
        layoutTitleBack?.setImageResource(R.drawable.ic_back_shop)

        // For example, typing a ninth digit gives "123456789", which comes back as "1234 5678 9"
        // with its card type. Writing that text back fires this chain again, and populateCardData
        // then finds the text unchanged, which ends the loop.
        etCardNumber.addTextWatcher()
            .subscribeOn(Schedulers.io())

            .filter { it.type == EditTextFlow.Type.AFTER }
            .map { it.query.replace(" ", "") }
            .map { source -> Pair(source, vm.getCardNumberType(source)) }
            .map(this::addCardNumberSpacing)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::populateCardData)
            .disposeBy(viewDisposable)

        // Focus-loss results come back through cardNumberError, which observeData wires to
        // onCardNumberError.
        etCardNumber.setOnFocusChangeListener { view, focused ->
            if(!focused) {
                vm.validateCardNumber(etCardNumber.text.toString())
            }
        }

        etCardHolder.addTextWatcher()
            .filter { it.type == EditTextFlow.Type.AFTER }
            .debounce(200, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { flow -> vm.validateCardHolderName(flow.query) }
            .disposeBy(viewDisposable)

        etCardHolder.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) {
                vm.validateCardHolderName(etCardHolder.text.toString())
            }
        }

        etCvv.addTextWatcher()
            .filter { it.type == EditTextFlow.Type.AFTER }
            .debounce(200, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { source -> vm.validateCVV(source.query) }
            .disposeBy(viewDisposable)

        etCvv.setOnFocusChangeListener { view, focused ->
            if(!focused) {
                vm.validateCVV(etCvv.text.toString())
            }
        }

        etExpDate.setOnFocusChangeListener { v, hasFocus ->
            if(!hasFocus) {
                vm.validateExpDate(etExpDate.text.toString())
            }
        }

        etExpDate.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Recorded before every change, including the setText calls made inside
                // onTextChanged, which re-enter this watcher.
                previousLength = etExpDate.text.length
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = etExpDate.text.trim().length

                // Nothing to format when the field is empty.
                if(etExpDate.text.isEmpty()) return
                else if(length == 1 && etExpDate.text.toString() == "/") etExpDate.setText("")
                else if(previousLength > length || 2 < length) {
                    // With a full MM/YY text, a two-digit year below the current year (as
                    // formatted with "yy") is raised to the current year, and the month is kept.
                    if(length == 5) {
                        val components = etExpDate.text.toString().split("/")
                        if(components.size == 2) {
                            val dateFormat = SimpleDateFormat("yy")
                            val today = Calendar.getInstance()
                            val currentYear = dateFormat.format(today.time)

                            if(components[1].length == 2) {
                                val year = components[1].toIntOrNull()
                                if(year != null && year < currentYear.toInt()) {
                                    etExpDate.setText("${components[0]}/$currentYear")
                                }
                            }
                        }
                        etExpDate.requestFocus()
                    }
                }
                else {
                    // Reached while typing the month (length 1 or 2). A slash typed after one
                    // digit ("1/") is not a number, and the text is then left as typed.
                    val currentValue = etExpDate.text.toString().toIntOrNull() ?: return
                    // Typing "5" gives "05/", because no month starts with 5. The setText
                    // re-enters with length 3, which the branch above leaves alone.
                    if(length == 1 && currentValue > 1) {
                        etExpDate.setText("0${currentValue}/")
                        etExpDate.setSelection(3)
                    } else if(length == 2 && currentValue <= 12) {
                        etExpDate.setText("${etExpDate.text}/")
                        etExpDate.setSelection(3)
                    } else if(length == 2) {
                        etExpDate.setText("12")
                        etExpDate.setSelection(3)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // does nothing
            }
        })

        imgCvvInfo.setOnClickListener {
            activity?.let { CvvInfoDialog.newInstance().show(it, "CvvInfoDialog") }
        }

        // All four fields are checked on every click, so every failing field shows its error at
        // once.
        buttonContinue.setOnClickListener {
            vaultCreated = false

            // isValidCardNumber starts as the card-number result, and any other failing field
            // clears it, so by the end it stands for the whole form. The number is only passed to
            // vm.isValidCardNumber once a type other than EMPTY is known.
            var isValidCardNumber = if (::creditCardType.isInitialized
                && creditCardType.cardType != CreditCardType.EMPTY.cardType) {
                if (vm.isValidCardNumber(etCardNumber.text.toString())) {
                    true
                } else {
                    onCardNumberError(true)
                    false
                }
            } else {
                onCardNumberError(true)
                false
            }

            if (!vm.isValidCardHolderName(etCardHolder.text.toString())) {
                onCardHolderNameError(true)
                isValidCardNumber = false
            }

            if (!vm.isValidExpDate(etExpDate.text.toString())) {
                onExpDateError(true)
                isValidCardNumber = false
            }

            if (!vm.isValidCVV(etCvv.text.toString())) {
                onCVVError(true)
                isValidCardNumber = false
            }

            if (isValidCardNumber) {
                val cardNumber = etCardNumber.text.toString()
                val cardHolder = etCardHolder.text.toString()
                val expDate = etExpDate.text.toString()
                val cvvCode = etCvv.text.toString()

                // The card number is sent as displayed, with its grouping spaces; the result
                // arrives through onVaultComplete.
                vm.vaultCreditCard(cardNumber, cardHolder, expDate, cvvCode)
            }
        }

        buttonCancel.setOnClickListener {
            // Pops the back stack back to the shipping address screen.
            activity?.supportFragmentManager?.popUntilFragment("ShippingAddressScreen")
        }
    }

    private fun populateCardData(cardData: Pair<String, CreditCardType>) {
        val cardNumber = cardData.first
        val cardType = cardData.second

        // The text is only replaced when the formatted value differs, which is what stops the text
        // watcher from looping. The cursor then moves to the end.
        if(cardNumber != etCardNumber.text.toString()) {
            etCardNumber.setText(cardNumber)
            etCardNumber.setSelection(etCardNumber.length())
        }

        creditCardType = cardType
        if(cardType == CreditCardType.EMPTY) {
            tvType.text = EMPTY_STRING
            // The length counts spaces, so an unknown type is flagged once a fifth digit is typed
            // ("1234 5" is 6 long). Up to four digits it is not flagged, since the type may not be
            // known yet.
            if(cardData.first.length > 4) onCardNumberError(true)
        } else {
            tvType.text = cardType.cardType
            onCardNumberError(false)
        }
    }

    /**
     * A space goes before every fourth character except the first, e.g. "123456789" becomes "1234
     * 5678 9". The card type passes through unchanged.
     */
    private fun addCardNumberSpacing(cardData: Pair<String, CreditCardType>): Pair<String, CreditCardType> {
        var cardNumber = StringBuilder()
        var count = 0

        for(i in cardData.first) {
            if(count % 4 == 0 && count != 0) cardNumber.append(" ")
            cardNumber.append(i)
            count++
        }
        return Pair(cardNumber.toString(), cardData.second)
    }

    private fun removeSpaces(source: String): String {
        return source.replace(WHITE_SPACE, EMPTY_STRING)
    }

    private fun setCvvMaxLength(maxCvvLength: Int) {
        val editable = etCvv.text
        if (editable.length > maxCvvLength) etCvv.setText(editable.subSequence(0, maxCvvLength).toString())
        etCvv.filters = arrayOf(InputFilter.LengthFilter(maxCvvLength))
    }

    /**
     * Called by the view model's error LiveData, by populateCardData and by the Continue handler.
     * The background is set to the same drawable whatever isError is.
     */
    private fun onCardNumberError(isError: Boolean) {
        tvCreditCardError.toggleInvisible(isError)
        context?.let { llCardNumber.background = ContextCompat.getDrawable(it, R.drawable.bg_et_shop) }
    }

    private fun onCardHolderNameError(isError: Boolean) {
        tvCardHolderError.toggleInvisible(isError)
        context?.let { etCardHolder.background = ContextCompat.getDrawable(it, R.drawable.bg_et_shop) }
    }

    private fun onExpDateError(isError: Boolean) {
        tvExpDateError.toggleInvisible(isError)
        context?.let { etExpDate.background = ContextCompat.getDrawable(it, R.drawable.bg_et_shop) }
    }

    private fun onCVVError(isError: Boolean) {
        tvCvvError.toggleInvisible(isError)
        context?.let { etCvv.background = ContextCompat.getDrawable(it, R.drawable.bg_et_shop) }
    }

    private fun observeData() {
        vm.result.cardNumberError.observe(viewLifecycleOwner, Observer(this::onCardNumberError))
        vm.result.cardHolderNameError.observe(viewLifecycleOwner, Observer(this::onCardHolderNameError))
        vm.result.expDateError.observe(viewLifecycleOwner, Observer(this::onExpDateError))
        vm.result.cvvError.observe(viewLifecycleOwner, Observer(this::onCVVError))

        // A null or empty vault id is ignored, so only a real id navigates. It must arrive after
        // selectedAddress has been set through newInstance.
        vm.result.onVaultComplete.observe(viewLifecycleOwner, Observer { vaultId ->
            if (vaultCreated) return@Observer

            if(!vaultId.isNullOrEmpty()) {
                vaultCreated = true
                // The shipping address copied field by field into an input object. It is only used
                // as the billing address when the billing checkbox is checked.
                val mailingInput = Storefront.MailingAddressInput()
                    .setAddress1(selectedAddress.address1)
                    .setAddress2(selectedAddress.address2)
                    .setCity(selectedAddress.city)
                    .setCountry(selectedAddress.country)
                    .setFirstName(selectedAddress.firstName)
                    .setLastName(selectedAddress.lastName)
                    .setPhone(selectedAddress.phone)
                    .setProvince(selectedAddress.province)
                    .setZip(selectedAddress.zip)

                val cardNumber = etCardNumber.text.toString()
                // The summary takes the card type name and the last four digits once all
                // whitespace is removed, e.g. "4111 1111 1111 1234" gives "1234".
                val paymentInfo = getString(
                    R.string.payment_info,
                    creditCardType.cardType,
                    cardNumber.replace("\\s".toRegex(), "").takeLast(4)
                )

                getActivity()?.let { activity ->
                    if(activity.findViewById<CheckBox>(R.id.checkboxBilling).isChecked) {
                        activity.navigateTo(
                            ReviewOrderScreen(
                                fragmentType = FragmentType.CHECKOUT_REVIEW_ORDER.value,
                                vaultId = vaultId,
                                shippingAddress = selectedAddress,
                                billingAddress = mailingInput,
                                paymentInfo = paymentInfo
                            )
                        )
                    } else {
                        // Otherwise the shipping address, summary and vault id go to the listener,
                        // which collects a separate billing address.
                        navigateToBillingListener?.navigateToBillingAddress(selectedAddress, paymentInfo, vaultId)
                    }
                }
            }
        })
    }

    override fun onBackNavigation() {
        // Only moves back to step 2 when a checkout is under way (index above 0), so an index of 0
        // is left alone.
        if (vm.pref.checkoutIndex > 0) {
            vm.pref.checkoutIndex = 2
        }
        super.onBackNavigation()
    }
}
