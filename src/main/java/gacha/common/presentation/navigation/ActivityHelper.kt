/*
 * Builds an explicit ACTION_VIEW intent that opens an AddressableActivity by its class name inside
 * the PACKAGE_NAME application.
 */
@file:JvmName("ActivityHelper")

package gacha.common.presentation.navigation

import android.content.Intent

const val BASE_PACKAGE_NAME = "com.raltevo.gacha.feature"
const val PACKAGE_NAME = "com.raltevo.gacha"
const val FEATURE_PACKAGE_NAME = "gacha.feature"

fun intentTo(addressableActivity: AddressableActivity): Intent {
    // Setting both package and class targets exactly one activity.
    return Intent(Intent.ACTION_VIEW).setClassName(
        /* packageName = */ PACKAGE_NAME,
        /* className = */ addressableActivity.className
    )
}
