/*
 * Shows a dialog that fills its text from Options and plays an animated or GIF image, and can
 * offer a purchase shortcut through Play Billing. When the remote config string
 * "purchase_shortcut_sku" is non-empty, tapping the purchase button builds a BillingClient,
 * connects it, and asks the view model for products. Purchase updates from the client go to the
 * view model. The view model's LiveData results hide the progress loader, then show a toast or
 * dismiss the dialog. Options and transparentWindow must be set before the dialog is created,
 * because they are read during creation and view setup.
 */
package gacha.common.presentation.ui.dialog.pickgame

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.meldavik.android.common.extension.gone
import com.meldavik.android.common.extension.visible

import gacha.common.core.util.App
import gacha.common.presentation.R
import gacha.common.presentation.glide.loadGifGlideOnce
import gacha.common.presentation.ui.toggleGone
import gacha.common.presentation.ui.custom.AppButton
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.custom.AppTextView
import gacha.common.presentation.ui.frag.BaseDialogFragment

import org.koin.android.viewmodel.ext.android.getViewModel

class NoEnoughDiamondsDialog : BaseDialogFragment<NoEnoughDialogViewModel>() {

    /**
     * The text fields and positive are read once in doOnViewCreated. onAction and closeAction are
     * read only when their buttons are clicked.
     */
    class Options {
        var title: String = ""
        var description: String = ""
        /**
         * True starts the image's built-in frame animation; false loads a GIF into the same view
         * through showNegativeImage.
         */
        var positive: Boolean = true
        var actionText: String = ""
        var onAction: (() -> Unit)? = null
        var closeAction: (() -> Unit)? = null
    }

    /**
     * Assigned only by a purchase tap, so onDestroy checks isInitialized before ending the
     * connection.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Read only in onCreateDialog. onStart later sets the window background from
     * R.color.dialog_transparent either way.
     */
    var transparentWindow: Boolean = false
    var options: Options = Options()
    /**
     * Lazy, so Koin resolves the view model on first access rather than at construction.
     */
    override val vm by lazy {
        getViewModel<NoEnoughDialogViewModel>()
    }

    override var layoutId: Int = R.layout.dialog_no_diamonds

    companion object {
        /**
         * Runs the block on the new instance's Options, e.g. newInstance { title = "Out"; positive
         * = false } sets both fields before any view exists.
         */
        fun newInstance(block: Options.() -> Unit): NoEnoughDiamondsDialog {
            val d = NoEnoughDiamondsDialog()
            d.options.block()
            return d
        }
    }

    /**
     * The no-title feature is requested here, before content is attached, because the window
     * accepts it only at that point.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            if (transparentWindow) {
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<AppTextView>(R.id.dialogSuccessTitle).text = options.title
        requireView().findViewById<AppTextView>(R.id.dialogSuccessTextViewDescription).text =
            options.description
        val purchaseAction =
            requireView().findViewById<AppButton>(R.id.purchase_Action).apply {
                text = options.actionText
            }

        // Tapping the backdrop container dismisses without running closeAction, unlike the exit
        // icon.
        requireView().findViewById<LinearLayout>(R.id.dialogPopUpContainer).setOnClickListener {
            dismiss()
        }

        // The layout image's drawable must be an AnimationDrawable for this cast.
        if (options.positive) {
            (requireView().findViewById<AppImageView>(R.id.dialogPopUpImage)).let {
                (it.drawable as AnimationDrawable).start()
            }
        } else {
            showNegativeImage()
        }

        setupCloseAction()

        // When the string is empty, the button keeps its layout visibility and gets no click
        // handler.
        val toggleItem = App.firebaseRemoteConfig.getString("purchase_shortcut_sku").isNotEmpty()
        if (toggleItem) {
            purchaseAction.toggleGone(App.firebaseRemoteConfig.getString("purchase_shortcut_sku").isNotEmpty())
            setupPurchaseAction()
        }

        // Both failure observers hide the loader that the purchase tap showed. A toast appears
        // only if the billing result carries a debug message.
        vm.productsFailResponse.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            if (it.debugMessage.isNotEmpty()) {
                Toast.makeText(context, it.debugMessage, Toast.LENGTH_LONG).show()
            }
        })

        vm.productsRemptionFailed.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            Toast.makeText(
                context,
                getString(R.string.product_redemption_failed, it),
                Toast.LENGTH_LONG
            ).show()
        })

        // A successful purchase hides the loader and closes the dialog.
        vm.productsPurchaseSuccess.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            dismiss()
        })

        // Relaunches the purchase flow for the stored product's skuDetails on the current client.
        vm.retryBillingFlowForOldUnConsumedToken.observe(viewLifecycleOwner, Observer{
            vm.diamondProduct.skuDetails
            vm.launchBillingFlow(activity, billingClient, vm.diamondProduct.skuDetails)
        })
    }

    private fun initializeBillingClient() {
        // With no context, no client is built and no connection starts.
        context?.let {
            billingClient = BillingClient.newBuilder(it)
                .enablePendingPurchases()
                .setListener { billingResult, list ->
                    if (((billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) && list != null)) {
                        for (purchase in list) {
                            // Pending purchases and empty tokens are skipped.
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.purchaseToken.isNotEmpty()) {
                                purchase.purchaseToken
                                vm.notifyPaymentStarted(purchase, billingClient)
                            }
                        }
                    } else {
                        vm.checkUnconsumedPurchaseToken(billingClient)
                    }
                }
                .build()
            // The connection starts right after building, so the first product query waits for
            // onBillingSetupFinished.
            startBillingConnection()
        }
    }

    private fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Reconnects at once on every disconnect, with no delay or retry count.
                startBillingConnection()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    activity?.let {
                        // Products are queried only after a successful setup while an activity is
                        // attached.
                        vm.getDiamondsProducts(billingClient, it)
                    }
                }
            }
        })
    }

    private fun setupCloseAction() {
        requireView().findViewById<ImageView>(R.id.iv_exit).setOnClickListener {
            // Dismisses first, then runs the caller's close callback.
            dismiss()
            options.closeAction?.invoke()
        }
    }

    private fun setupPurchaseAction() {
        val purchaseAction =
            requireView().findViewById<AppButton>(R.id.purchase_Action)
        purchaseAction.setOnClickListener {
            // The caller's callback runs before the billing client is created. The loader is then
            // shown until a view model result hides it.
            options.onAction?.invoke()
            initializeBillingClient()
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).visible()
        }
    }

    override fun onDestroy() {
        // A purchase tap left a connected client; its connection ends with the dialog.
        if (::billingClient.isInitialized) billingClient.endConnection()
        super.onDestroy()
    }

    private fun showNegativeImage() {
        // If the fragment is detached, nothing is loaded.
        if (context != null) {
            val playerChibi =
                requireView().findViewById<AppImageView>(R.id.dialogPopUpImage)
            loadGifGlideOnce(
                playerChibi,
                requireContext(),
                R.raw.mascot_blue
            )
        }
    }

    /**
     * On every start while the activity is not finishing, the window is stretched to fill the
     * screen with the transparent background colour.
     */
    override fun onStart() {
        super.onStart()
        activity?.let { activity ->
            if (!activity.isFinishing) {
                dialog?.run {
                    window?.run {
                        setBackgroundDrawableResource(R.color.dialog_transparent)
                        setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                }
            }
        }
    }
}
