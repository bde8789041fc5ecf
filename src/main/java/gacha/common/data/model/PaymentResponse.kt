/*
 * Declares PaymentResponse, a class with no properties or members.
 */
package gacha.common.data.model

class PaymentResponse
