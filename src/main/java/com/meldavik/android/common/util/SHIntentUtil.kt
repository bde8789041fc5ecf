/*
 * Builds implicit intents to pick an image, write an email, share text, dial a number, open a web
 * address or open an app's settings page. All of them except the settings intent are wrapped by
 * Intent.createChooser with an empty title, so the user picks the handling app each time. The
 * settings intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started from a context that is not
 * an activity.
 */
package com.meldavik.android.common.util

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

// Request Types
private const val REQUEST_TYPE_PHOTO = "image/*"
private const val REQUEST_TYPE_TEXT = "text/plain"

/**
 * ACTION_GET_CONTENT with an image MIME type lets any content source return an image.
 */
fun getPhotoPickerIntent(): Intent =
        Intent().apply {
            type = REQUEST_TYPE_PHOTO
            action = Intent.ACTION_GET_CONTENT
        }.let {
            Intent.createChooser(it, "")
        }

fun getEmailIntent(
        emailTo: String,
        subject: String = "",
        body: String = ""
): Intent =
        Intent().apply {
            action = Intent.ACTION_SENDTO
            // Each part is encoded so that characters such as & or ? in the text don't break the
            // query. For example, the subject "A&B" becomes "A%26B".
            data =
                    Uri.parse(
                            StringBuilder().apply {
                                append("mailto:")
                                append(Uri.encode(emailTo))
                                append("?subject=")
                                append(Uri.encode(subject))
                                append("&body=")
                                append(Uri.encode(body))
                            }.toString()
                    )
        }.let {
            Intent.createChooser(it, "")
        }

fun getTextShareIntent(
        subject: String = "",
        text: String = ""
): Intent =
        Intent().apply {
            type = REQUEST_TYPE_TEXT
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }.let {
            Intent.createChooser(it, "")
        }

/**
 * ACTION_DIAL only fills in the dialer and does not place the call. The number is inserted without
 * encoding.
 */
fun getDialIntent(phoneNumber: String): Intent {
    val uri = Uri.parse("tel:$phoneNumber")
    return Intent.createChooser(Intent(Intent.ACTION_DIAL, uri), "")
}

fun getBrowserIntent(url: String): Intent {
    val urlToOpen =
            if (URLUtil.isValidUrl(url)) url else
                StringBuilder().apply {
                    append("https://")
                    append(url)
                }.toString()

    return Intent().apply {
        action = Intent.ACTION_VIEW
        data = Uri.parse(urlToOpen)
    }.let {
        Intent.createChooser(it, "")
    }
}

/**
 * The package URI selects which app's details screen opens.
 */
fun getSettingsIntent(packageName: String): Intent =
        Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse(StringBuilder().apply {
                    append("package:")
                    append(packageName)
                }.toString())
        )
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
