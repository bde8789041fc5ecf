package gacha.common.data.db.cart

import androidx.room.RoomDatabase

import gacha.common.data.db.cart.dao.CartDao

/**
 * Room generates the implementation, and callers reach the DAO only through cartDao().
 */
abstract class CartDatabase: RoomDatabase() {
	abstract fun cartDao(): CartDao
}
