/*
 * Enumerates card networks, each with a display name, a digit regex and allowed minimum and
 * maximum number lengths. Prefixes overlap (6304 in MAESTRO and LASER, 622 in DISCOVER and
 * UNIONPAY), so one number can match several entries.
 */
package gacha.common.data.model

enum class CreditCardType(
        val cardType: String,
        val regex: String,
        val minCardLength: Int,
        val maxCardLength: Int
) {
    /**
     * Prefix-only pattern: "4" or "41" already matches, so partial input is accepted.
     */
    VISA("Visa", "^4\\d*", 16, 16),
    MASTER_CARD(
            "Master Card",
            "^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*",
            16,16),
    AMEX("Amex", "^3[47]\\d*", 15,15),
    DINERS("Diners Club", "^(36|38|30[0-5])\\d*", 14,14),
    DISCOVER("Discover", "^(6011|65|64[4-9]|622)\\d*", 16, 16),
    JCB("JCB", "^35\\d*", 16, 16),
    MAESTRO("Maestro", "^(5018|5020|5038|5[6-9]|6020|6304|6703|6759|676[1-3])\\d*", 12, 19, ),
    UNIONPAY("Union pay", "^62\\d*", 16, 19, ),
    HIPER("Hiper", "^637(095|568|599|609|612)\\d*", 16, 16),
    HIPERCARD("Hiper Card", "^606282\\d*", 16, 16),
    /**
     * Unlike the others, this pattern is anchored at the end and itself requires 16 to 19 digits.
     */
    LASER("Laser", "^(6304|6706|6709|6771)[0-9]{12,15}$",16, 19),
    EMPTY("Empty", "^$", 0, 4),
}
