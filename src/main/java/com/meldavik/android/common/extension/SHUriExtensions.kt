package com.meldavik.android.common.extension

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.meldavik.android.common.mvp.SHApplication

/**
 * EXT: getUriPath
 *
 * Executes [android.content.ContentResolver] to get a column value from a [Uri]
 *
 * @return [String] of the uri path.
 */
val Uri.uriPath: String? get() {
    // Requires SHApplication.instance to be set. The provider must return a cursor that exposes
    // the DATA column, or this throws.
    val contentResolver = SHApplication.instance.applicationContext.contentResolver
    val cursor: Cursor? = contentResolver.query(this, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
    val columnIndex: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
    // Reads the DATA column of the first row only; null when there is no row or no value.
    val imagePath: String? = if (cursor.moveToFirst()) cursor.getString(columnIndex) else null
    cursor.close()

    return imagePath
}

/**
 * EXT: getUriAbsolutePath
 *
 * @return Returns the physical path in the file system of the [Uri] passed in parameter, using the
 * [android.content.ContentResolver] if required.
 */
val Uri.uriAbsolutePath: String? get() {
    val context = SHApplication.instance

    var uri: Uri = this
    var selection: String? = null
    var selectionArgs: Array<String>? = null

    // DocumentProvider
    if (DocumentsContract.isDocumentUri(context, this)) {
        when {
            this.isExternalStorageDocument -> {
                val docId = DocumentsContract.getDocumentId(this)
                // Document IDs have the form "type:rest", so "primary:Download/a.jpg" yields
                // "Download/a.jpg" under the external storage root, and "primary:" the root itself.
                // Another volume does not lie under that root, so it has no path here.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (!"primary".equals(split[0], true)) return null
                val root = Environment.getExternalStorageDirectory().absolutePath
                return if (split.size > 1) "$root/${split[1]}" else root
            }
            this.isDownloadsDocument -> {
                // Newer platforms give "raw:<path>" IDs, which are the path itself, and other IDs
                // that are not numbers and have no row here.
                val id: String = DocumentsContract.getDocumentId(this)
                if (id.startsWith("raw:")) return id.removePrefix("raw:")
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)
            }
            this.isMediaDocument -> {
                val docId: String = DocumentsContract.getDocumentId(this)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The part before the colon chooses the media collection. An unrecognised type
                // leaves uri as the document URI while still filtering by _id.
                val type = split[0]
                when (type) {
                    "image" -> {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                }
                selection = "_id=?"
                selectionArgs = arrayOf(split[1])
            }
        }
    }

    if (uri.scheme.equals("content", true)) {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        // Any query failure is swallowed, and so is an empty cursor. Both fall through to the null
        // return.
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            val columnIndex: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst()) {
                return cursor.getString(columnIndex)
            }
        } catch (ex: Exception) { } finally {
            cursor?.close()
        }
    } else if (uri.scheme.equals("file", true)) {
        // File URIs already carry the path. Any other scheme returns null.
        return uri.path
    }

    return null
}

/**
 * EXT: isExternalStorageDocument
 *
 * @return True if the [Uri] is an External Storage Document.
 */
internal val Uri.isExternalStorageDocument get() =
    "com.android.externalstorage.documents" == this.authority

/**
 * EXT: isDownloadsDocument
 *
 * @return True if the [Uri] is a Downloads Document.
 */
internal val Uri.isDownloadsDocument get() =
    "com.android.providers.downloads.documents" == this.authority

/**
 * EXT: isMediaDocument
 *
 * @return True if the [Uri] is a Media Document.
 */
internal val Uri.isMediaDocument get() =
    "com.android.providers.media.documents" == this.authority
