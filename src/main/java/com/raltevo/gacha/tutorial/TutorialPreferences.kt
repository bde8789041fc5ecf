/*
 * Stores whether the tutorial was completed in the preferences file named by the constructor
 * argument. The getter reads the value on each access and returns false until something is saved.
 */
package com.raltevo.gacha.tutorial

import com.meldavik.android.common.util.SHSharedPreferences

private const val KEY_TUTORIAL_COMPLETED = "KEY_TUTORIAL_COMPLETED"

object TutorialPreferences : SHSharedPreferences("TutorialPreference") {
    val tutorialCompleted get() = getBoolean(KEY_TUTORIAL_COMPLETED, false)

    fun saveTutorialCompleted(tutorialCompleted: Boolean) {
        putBoolean(KEY_TUTORIAL_COMPLETED, tutorialCompleted)
    }
}
