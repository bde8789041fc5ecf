/*
 * Declares the Room database that holds the cart table. CartItemEntityConverter lets the items
 * list be stored in a column, and cartDao() is the only way in.
 */
package gacha.common.data.db.cart

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import gacha.common.data.db.cart.dao.CartDao
import gacha.common.data.db.cart.model.CartEntity
import gacha.common.data.db.converter.CartItemEntityConverter

/**
 * Because this is version 1 with schema export off, changing CartEntity's columns needs a version
 * bump and a migration.
 */
@Database(entities = [CartEntity::class], version = 1, exportSchema = false)
@TypeConverters(CartItemEntityConverter::class)
abstract class CartDatabase: RoomDatabase() {
	abstract fun cartDao(): CartDao
}
