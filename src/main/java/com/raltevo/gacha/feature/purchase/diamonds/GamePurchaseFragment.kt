/*
 * Drives the Play billing client for the sheet. The client connects in doOnViewCreated, and a
 * successful setup asks the view model for products. The product id list that comes back is turned
 * into SKU details, which fill the grid adapter. A tap stores the product in vm.diamondProduct and
 * launches billing. The purchases listener hands each purchased token to the view model, and any
 * other result triggers a check for unconsumed tokens. The view model's LiveData outputs then
 * close the sheet, show toasts or launch billing again.
 */
package com.raltevo.gacha.feature.purchase.diamonds

import android.os.Bundle
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.meldavik.android.common.extension.gone
import com.raltevo.gacha.R
import com.raltevo.gacha.feature.purchase.diamonds.di.injectFeature

import gacha.common.core.ext.disposeBy
import gacha.common.presentation.feature.game.GamesPurchasesAdapter
import gacha.common.presentation.ui.custom.AppImageView
import gacha.common.presentation.ui.frag.BaseBottomSheetFragment

import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The diamond shop: a bottom sheet with the ticket and diamond products sold through Google Play.
 * Tapping a product starts its billing flow; a completed purchase is acknowledged, consumed and
 * credited through the server, then the sheet closes.
 */
class GamePurchaseFragment : BaseBottomSheetFragment<PurchaseDiamondsViewModel>() {

    override var layoutId: Int = R.layout.fragment_game_purchase
    override val vm: PurchaseDiamondsViewModel by viewModel()

    private lateinit var billingClient: BillingClient
    private val purchasesAdapter = GamesPurchasesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The feature's module is loaded before the view model is first resolved.
        injectFeature()
        super.onCreate(savedInstanceState)
    }

    override fun doOnViewCreated() {
        super.doOnViewCreated()
        requireView().findViewById<RecyclerView>(R.id.rvPurchases).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = purchasesAdapter
        }
        requireView().findViewById<AppImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
        purchasesAdapter.getViewClickedObservable().subscribe {
            // The tapped product is kept so that a retry after an old unconsumed token can launch
            // billing for the same SKU again.
            vm.diamondProduct = it
            vm.launchBillingFlow(activity, billingClient, it.skuDetails)
        }.disposeBy(viewDisposable)
        // The tap handler and these observers use billingClient, which is lateinit and assigned
        // only in initializeBillingClient on the next line, so none of them may run before that.
        observeResults()
        initializeBillingClient()
    }

    private fun observeResults() {
        vm.getPurchaseProductsIDsList().observe(viewLifecycleOwner, Observer {
            // Each new id list starts a new SKU details query through the billing client.
            vm.getProductsDetails(billingClient, it)
        })

        vm.getProductsSuccessResponse().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            purchasesAdapter.replaceAllItems(it)
        })

        vm.getProductsFailResponse().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_loader).gone()
            // The loader is hidden on both success and failure; an empty debug message shows no
            // toast.
            if (it.debugMessage.isNotEmpty()) {
                Toast.makeText(context, it.debugMessage, Toast.LENGTH_LONG).show()
            }
        })

        vm.getProductsRemptionFailed().observe(viewLifecycleOwner, Observer {
            Toast.makeText(
                context,
                getString(R.string.product_redemption_failed, it),
                Toast.LENGTH_LONG
            ).show()
        })

        vm.getConsumePurchaseDone().observe(viewLifecycleOwner, Observer {
            dismiss()
        })

        // An earlier purchase of the same product was still unconsumed: it has been credited now,
        // so the billing flow the user asked for is started again.
        vm.getRetryBillingFlowForOldUnConsumedToken().observe(viewLifecycleOwner, Observer {
            vm.launchBillingFlow(activity, billingClient, vm.diamondProduct.skuDetails)
        })
    }

    private fun initializeBillingClient() {
        billingClient = BillingClient.newBuilder(requireContext())
            .enablePendingPurchases()
            .setListener { billingResult, list ->
                if ((billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) && list != null) {
                    for (purchase in list) {
                        // Pending purchases, which are enabled on the builder, and entries without
                        // a token are skipped; only PURCHASED ones reach notifyPaymentStarted.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.purchaseToken.isNotEmpty()) {
                            vm.notifyPaymentStarted(purchase, billingClient)
                        }
                    }
                } else {
                    // Any other result, such as a user cancel or an error, makes the view model
                    // look for a purchase token that was never consumed.
                    vm.checkUnconsumedPurchaseToken(billingClient)
                }
            }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            // Nothing is done on disconnect, and the product list stays as it was last loaded.
            override fun onBillingServiceDisconnected() {}

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The products are listed once Google Play is connected.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    vm.getTicketsProducts()
                }
            }
        })
    }
}
