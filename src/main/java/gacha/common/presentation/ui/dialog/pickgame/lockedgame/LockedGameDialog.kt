/*
 * Shows a themed sheet dialog for a locked game and lets the user buy its ticket through Google
 * Play Billing. Values for the texts, colours and image are held in fields that newInstance sets
 * before the dialog is shown, and onViewCreated copies them into the views. onViewCreated also
 * builds and connects a BillingClient, and once the connection succeeds the view model loads the
 * product for the ticket SKU. Tapping pay shows a loader and sets isBillingFlowLaunched, and the
 * purchase starts as soon as the product with its SkuDetails is available. Purchase updates go
 * back to the view model, and its LiveData results hide the loader and clear the flag.
 */
package gacha.common.presentation.ui.dialog.pickgame.lockedgame

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadImageGlide
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialogFragment
import org.koin.android.viewmodel.ext.android.getViewModel

class LockedGameDialog : BaseDialogFragment<LockedGameDialogViewModel>() {

    /**
     * Resolved through Koin on first access, so the view model comes into being when onViewCreated
     * or launchBillingFlow first reads vm.
     */
    override val vm: LockedGameDialogViewModel by lazy {
        getViewModel<LockedGameDialogViewModel>()
    }

    override var layoutId: Int = R.layout.dialog_locked_game
    /**
     * Assigned only in initializeBillingClient, and only when a context is attached.
     */
    private lateinit var billingClient: BillingClient
    /**
     * True from a pay tap until a launch is handed to the view model or a fail or success result
     * arrives; the diamondProduct observer uses it to start a purchase that was asked for before
     * the product had loaded.
     */
    var isBillingFlowLaunched: Boolean = false
    var gameTicketSku: String? = null
    var gameAccentColor: String? = null
    var gameStartDate: String? = null
    var gameEndDate: String? = null
    var gameDiamondValue: String? = null
    var gameTitle: String? = null
    var gamePrice: String? = null
    var gameImage: String? = null

    companion object {
        /**
         * Every argument may be null: the texts fall back to "event", and the date line, border
         * and image are skipped when their values are missing.
         */
        fun newInstance(
            gameTicketSku: String?,
            gameAccentColor: String?,
            gameTitle: String?,
            gameImage: String?,
            gameStartDate: String?,
            gameEndDate: String?,
            gameDiamondValue: String?,
            gamePrice: String?
        ): LockedGameDialog {
            val lockedGameDialog = LockedGameDialog()
            lockedGameDialog.gameTicketSku = gameTicketSku
            lockedGameDialog.gameAccentColor = gameAccentColor
            lockedGameDialog.gameStartDate = gameStartDate
            lockedGameDialog.gameEndDate = gameEndDate
            lockedGameDialog.gameTitle = gameTitle
            lockedGameDialog.gameImage = gameImage
            lockedGameDialog.gameDiamondValue = gameDiamondValue
            lockedGameDialog.gamePrice = gamePrice
            return lockedGameDialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the theme is in place before the dialog window is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialogTheme)

    }

    override fun onDestroy() {
        // The client connected when the view was created; its connection ends with the dialog.
        if (::billingClient.isInitialized) billingClient.endConnection()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        gameImage?.let {
            view.findViewById<ImageView>(R.id.iv_event_machine).loadImageGlide(
                context,
                it
            )
        }
        view.findViewById<AppTextView>(R.id.tv_locked_dialog_msg).text = getString(
            R.string.locked_dialog_msg,
            gameTitle ?: "event"
        )
        // The colour string goes through Color.parseColor, so a value such as "#FF8800" gives a
        // 2-pixel orange stroke; if the layout background is not a GradientDrawable, the cast
        // yields null and no stroke is set.
        if (gameAccentColor != null) {
            val layout =
                view.findViewById<ConstraintLayout>(R.id.bg_layout)
            val border = layout.background as? GradientDrawable
            border?.setStroke(2, Color.parseColor(gameAccentColor))
            view.findViewById<ConstraintLayout>(R.id.bg_layout)
                .setBackgroundDrawable(border)
        }
        // The date line needs both dates; for example, a start of "1 Nov" with an empty end hides
        // it.
        if (gameStartDate.isNullOrEmpty() || gameEndDate.isNullOrEmpty()
        ) {
            view.findViewById<AppTextView>(R.id.tv_start_end_date)
                .gone()
        } else {
            view.findViewById<AppTextView>(R.id.tv_start_end_date)
                .visible()
            view.findViewById<AppTextView>(R.id.tv_start_end_date).text =
                getString(R.string.start_end_date, gameStartDate, gameEndDate)
        }

        view.findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            dismiss()
        }
        view.findViewById<AppTextView>(R.id.tv_locked_dialog_msg_2).text = getString(
            R.string.locked_dialog_msg_2,
            gamePrice,
            gameTitle ?: "event"
        )
        view.findViewById<AppTextView>(R.id.tvDiamondsCount).text =
            getString(R.string.diamonds,gameDiamondValue)
        view.findViewById<AppButton>(R.id.btnPay).text =
            getString(R.string._1_black_friday_ticket, gameTitle ?: "event")
        // The loader and the flag are set before launching, because launchBillingFlow does nothing
        // while the product is still loading, and the product observer then starts the flow later.
        view.findViewById<AppButton>(R.id.btnPay).setOnClickListener {
            view.findViewById<ContentLoadingProgressBar>(R.id.progress_loader).visible()
            isBillingFlowLaunched = true
            launchBillingFlow()
        }

        // Each result observer hides the loader and clears the flag, so a later product emission
        // cannot start a second purchase.
        vm.productsFailResponse.observe(viewLifecycleOwner, Observer {
            if (it.debugMessage.isNotEmpty()) {
                Toast.makeText(context, it.debugMessage, Toast.LENGTH_LONG).show()
            }
            view.findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            isBillingFlowLaunched = false
        })
        // Success closes the dialog.
        vm.productsPurchaseSuccess.observe(viewLifecycleOwner, Observer {
            dismiss()
            view.findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            isBillingFlowLaunched = false
        })
        vm.productsRemptionFailed.observe(viewLifecycleOwner, Observer {
            Toast.makeText(
                context,
                getString(R.string.product_redemption_failed, it),
                Toast.LENGTH_LONG
            ).show()
            view.findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            isBillingFlowLaunched = false
        })

        // Resume a purchase the user already asked for once the product has loaded
        vm.diamondProduct?.observe(viewLifecycleOwner, Observer {
            if (isBillingFlowLaunched) {
                launchBillingFlow()
            }

        })
        // This retry launches the flow whatever the flag says.
        vm.retryBillingFlowForOldUnConsumedToken.observe(viewLifecycleOwner, Observer {
            launchBillingFlow()
        })
        initializeBillingClient()
    }

    /**
     * Needs both a loaded product and its SkuDetails, or it silently returns. The flag is cleared
     * before handing off to the view model, so a later product emission does not relaunch the
     * flow.
     */
    private fun launchBillingFlow() {
        vm.diamondProduct?.value?.let { diamondProduct ->
            diamondProduct.skuDetails?.let { skuDetails ->
                isBillingFlowLaunched = false
                vm.launchBillingFlow(activity as Activity, billingClient, skuDetails)
            }
        }
    }

    /**
     * The purchases listener sends every PURCHASED purchase with a non-empty token to the view
     * model when the code is OK or ITEM_ALREADY_OWNED and the list is non-null. Any other outcome,
     * such as USER_CANCELED, or a null list, instead asks the view model to check for unconsumed
     * purchase tokens.
     */
    private fun initializeBillingClient() {
        context?.let {
            billingClient = BillingClient.newBuilder(it)
                .enablePendingPurchases()
                .setListener { billingResult, purchases ->
                    if ((billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                                || billingResult.responseCode == BillingClient.BillingResponseCode.OK) && purchases != null) {
                        for (purchase in purchases!!) {
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                if (purchase.purchaseToken.isNotEmpty())
                                    vm.notifyPaymentStarted(purchase, billingClient)
                            }
                        }
                    } else {
                        vm.checkUnconsumedPurchaseToken(billingClient)
                    }
                }.build()
            // Connects right after building, so product loading begins with the view.
            startBillingConnection()
        }
    }

    private fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products are requested only after a successful setup and only when a ticket SKU
                // was given; otherwise diamondProduct stays unloaded and a pay tap shows the
                // loader with nothing to launch.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    gameTicketSku?.let {
                        vm.getDiamondsProducts(
                            billingClient = billingClient,
                            ticketSku = it
                        )
                    }
                }
            }

            // Reconnects at once by starting a new connection with a fresh listener, which reloads
            // products after the next successful setup.
            override fun onBillingServiceDisconnected() {
                startBillingConnection()
            }
        })
    }

}
