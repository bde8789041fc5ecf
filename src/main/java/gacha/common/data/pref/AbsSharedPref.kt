/*
 * Wraps a SharedPreferences file with typed get and put helpers keyed by SPKey constant names,
 * plus Gson-backed storage of objects and lists as JSON strings. Every write goes through one
 * shared Editor and is applied immediately, so subclasses can expose preferences as plain
 * properties without handling editors themselves.
 */
package gacha.common.data.pref

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

abstract class AbsSharedPref(private val pref: SharedPreferences) {
    /**
     * Created once and reused; apply updates the in-memory values at once and writes to disk in
     * the background.
     */
    private val editor by lazy {
        pref.edit()
    }

    fun putString(value: String?, key: SPKey) {
        editor.putString(key.name, value)
        editor.apply()
    }

    fun putInt(value: Int, key: SPKey) {
        editor.putInt(key.name, value)
        editor.apply()
    }

    fun putLong(value: Long, key: SPKey) {
        editor.putLong(key.name, value)
        editor.apply()
    }

    fun putFloat(value: Float, key: SPKey) {
        editor.putFloat(key.name, value)
        editor.apply()
    }

    fun putBoolean(value: Boolean, key: SPKey) {
        editor.putBoolean(key.name, value)
        editor.apply()
    }

    /**
     * Missing keys yield def, and the result is never null.
     */
    fun getString(key: SPKey, def: String): String = pref.getString(key.name, def) ?: ""

    fun getInt(key: SPKey, def: Int): Int = pref.getInt(key.name, def)

    fun getLong(key: SPKey, def: Long): Long = pref.getLong(key.name, def)

    fun getFloat(key: SPKey, def: Float): Float = pref.getFloat(key.name, def)

    fun getBoolean(key: SPKey, def: Boolean): Boolean = pref.getBoolean(key.name, def)

    fun <T> putAsJson(value: T, key: SPKey) {
        val json = Gson().toJson(value)
        putString(json, key)
    }

    /**
     * An absent key reads as the empty string, so both missing and empty entries yield null
     * instead of being parsed.
     */
    fun <T> fromJson(key: SPKey, clazz: Class<T>): T? {
        val json = getString(key, "")
        return if (json.isEmpty()) null
        else Gson().fromJson(json, clazz)
    }

    fun <T> fromJsonToList(key: SPKey, clazz: Class<T>): List<T>? {
        val json = getString(key, "")
        return if (json.isEmpty()) null
        else {
            val typeToken = object : TypeToken<List<T>>() {}.type
            Gson().fromJson(json, typeToken)
        }
    }


    fun <T> putListAsJson(value: T, key: SPKey) {
        val json = Gson().toJson(value)
        putString(json, key)
    }

    fun putStringSet(value: Set<String>?, key: SPKey) {
        editor.putStringSet(key.name, value)
        editor.apply()
    }

    fun getStringSet(key: SPKey, def: Set<String>): Set<String>? = pref.getStringSet(key.name, def)

    /**
     * Removes every entry in this preferences file, not just those named in SPKey.
     */
    fun clear() {
        editor.clear()
        editor.apply()
    }
}
