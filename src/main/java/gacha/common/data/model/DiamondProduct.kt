/*
 * Pairs a Storefront product with a billing SkuDetails; both properties are reassignable vars.
 */
package gacha.common.data.model

import com.android.billingclient.api.SkuDetails
import com.shopify.buy3.Storefront

data class DiamondProduct( var product : Storefront.Product,
    var  skuDetails: SkuDetails
)
