package com.meldavik.android.common.util

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Checks if the provided permission is granted by the user.
 *
 * @param context [Context] to be evaluated for the provided [permission]
 * @param permission [String] android permission
 * @return [Boolean] true if permission is granted by the user, otherwise false
 */
fun isPermissionGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Checks if any of the provided [permissions] is granted by the user.
 *
 * @param context [Context] to be evaluated for the provided [permissions]
 * @param permissions vararg [String] of android permissions
 * @return [Boolean] true if any of the provided [permissions] is granted by the user, otherwise false
 */
fun isAnyPermissionGranted(context: Context, vararg permissions: String) =
        permissions.any { permission -> isPermissionGranted(context, permission) }

/**
 * Checks if all of the provided permissions are granted by the user.
 *
 * @param context [Context] to be evaluated for the provided [permissions]
 * @param permissions vararg [String] of android permissions
 * @return [Boolean] true if all of the provided [permissions] is granted by the user, otherwise false
 */
fun areAllPermissionsGranted(context: Context, vararg permissions: String) =
        permissions.all { isPermissionGranted(context, it) }

/**
 * Checks if the user selected "Don't Ask Again" after performing a permission request.
 *
 * @param activity [Activity] to be checked
 * @param permission [String] of the requested android permission
 * @param grantResults [IntArray] of the resulted grant permission
 * @return [Boolean] true if the permission was denied and the user selected "Don't Ask Again", otherwise false
 */
fun isDontAskAgainSelected(
        activity: Activity,
        permission: String,
        grantResults: IntArray
    ) =
        grantResults.firstOrNull() == PackageManager.PERMISSION_DENIED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

/**
 * Checks for location permissions
 *
 * @param context [Context] to be checked for location permissions
 * @return [Boolean] true if any location permission is granted by the user, otherwise false
 */
fun isAnyLocationPermissionGranted(context: Context) =
    isAnyPermissionGranted(
        context, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION
    )

/**
 * Checks for read external storage permission
 *
 * @param context [Context] to be checked for read external storage permission
 * @return [Boolean] true if read external storage permission is granted by the user, otherwise false
 */
fun isReadExternalStoragePermissionGranted(context: Context): Boolean =
    isPermissionGranted(context, READ_EXTERNAL_STORAGE)

/**
 * Checks for write external storage permission
 *
 * @param context [Context] to be checked for write external storage permission
 * @return [Boolean] true if write external storage permission is granted by the user, otherwise false
 */
fun isWriteExternalStoragePermissionGranted(context: Context): Boolean =
    isPermissionGranted(context, WRITE_EXTERNAL_STORAGE)

/**
 * Checks for camera permission
 *
 * @param context [Context] to be checked for camera permission
 * @return [Boolean] true if camera permission is granted by the user, otherwise false
 */
fun isCameraPermissionGranted(context: Context) =
    isPermissionGranted(context, CAMERA)

/**
 * Checks for microphone/audio recording permission
 *
 * @param context [Context] to be checked for microphone/audio recording permission
 * @return [Boolean] true if audio/recording permission is granted by the user, otherwise false
 */
fun isRecordAudioPermissionGranted(context: Context) =
    isPermissionGranted(context, RECORD_AUDIO)
