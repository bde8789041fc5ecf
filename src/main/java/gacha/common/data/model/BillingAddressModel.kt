/*
 * Immutable billing address; only address2 may be omitted, defaulting to null.
 */
package gacha.common.data.model

data class BillingAddressModel(
    val address1: String,
    val address2: String?=null,
    val city:String,
    val country:String,
    val firstName:String,
    val lastName:String,
    val province:String,
    val zip:String
)
