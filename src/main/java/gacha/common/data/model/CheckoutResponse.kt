/*
 * Mutable checkout outcome: a success flag plus a message.
 */
package gacha.common.data.model

data class CheckoutResponse (var success: Boolean, var message: String)
