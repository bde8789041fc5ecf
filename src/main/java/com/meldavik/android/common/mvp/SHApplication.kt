/*
 * Stores itself in the companion's instance during onCreate, and reading instance before that
 * throws UninitializedPropertyAccessException.
 */
package com.meldavik.android.common.mvp

import android.app.Application

abstract class SHApplication : Application() {

    companion object {
        lateinit var instance: SHApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
