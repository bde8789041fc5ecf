/*
 * Subclasses read and write booleans in the private file called name. preferences looks the file
 * up again on every access, and putBoolean saves with apply, so the disk write happens
 * asynchronously.
 */
package com.meldavik.android.common.util

import android.content.Context
import android.content.SharedPreferences
import com.meldavik.android.common.mvp.SHApplication

/**
 * The application's shared preferences file [name], opened on first use.
 */
abstract class SHSharedPreferences(private val name: String) {

    private val preferences: SharedPreferences
        get() = SHApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
