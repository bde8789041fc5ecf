package gacha.common.data.util

import gacha.common.data.model.DiamondProduct
import gacha.common.data.model.getDiamondsValue

class GamePurchaseHelper {

    /**
     * The diamond products with the most diamonds first.
     */
    fun getOddsOrderedDesc(list: MutableList<DiamondProduct>): List<DiamondProduct> =
        list.sortedByDescending { it.product.getDiamondsValue()?.toIntOrNull() ?: 0 }
}
