package gacha.common.data.model

/**
 * Totals the weights, treating null entries or null weights as zero, giving the sum that getOdd
 * takes.
 */
fun List<Odd?>.getSum() = sumOf { odd -> odd?.weight ?: 0.0 }
