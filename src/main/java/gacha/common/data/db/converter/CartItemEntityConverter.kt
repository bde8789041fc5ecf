/*
 * Lets Room keep a cart item list in one text column as Gson JSON, with null mapped to null both
 * ways.
 */
package gacha.common.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import gacha.common.data.db.cart.model.CartItemEntity

class CartItemEntityConverter {
    @TypeConverter
    fun fromCartItemList(list: List<CartItemEntity>?): String? {
        if (list == null) {
            return null
        }
        val type = object : TypeToken<List<CartItemEntity?>?>() {}.type
        return Gson().toJson(list, type)
    }

    @TypeConverter
    fun toCartItemList(json: String?): List<CartItemEntity>? {
        if (json == null) {
            return null
        }
        // The TypeToken subclass keeps the element type past erasure, so Gson builds cart items
        // rather than maps.
        val type = object : TypeToken<List<CartItemEntity?>?>() {}.type
        return Gson().fromJson(json, type)
    }
}
