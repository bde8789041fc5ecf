/*
 * Gives the app one random identifier that stays the same across calls. The first call generates a
 * UUID and stores it in private shared preferences, and every later call reads that stored value
 * back.
 */
package com.meldavik.android.common.util

import android.content.Context

import com.meldavik.android.common.mvp.SHApplication

import java.util.UUID

/**
 * SHDeviceUtil.kt
 * Any utility functions related to interacting with the device will be located here
 */
object SHDeviceUtil {

    private const val UUID_FILE_NAME = "ZMMBLnXhxyDHRKLvXXnd"
    private const val UUID_KEY = "gruUjFSgfEqRmSLkAapG"

    fun getUniqueId(): String {
        val prefs = SHApplication.instance.applicationContext
            .getSharedPreferences(UUID_FILE_NAME, Context.MODE_PRIVATE)

        var savedUuid: String? = prefs.getString(UUID_KEY, null)
        if (savedUuid == null) {
            savedUuid = UUID.randomUUID().toString()
            // apply() writes to disk in the background, so the new value is returned before it has
            // been persisted.
            prefs.edit().putString(UUID_KEY, savedUuid).apply()
        }

        return savedUuid
    }
}
