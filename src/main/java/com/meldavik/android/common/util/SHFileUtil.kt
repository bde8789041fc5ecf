/*
 * File helpers that save bitmaps as JPEG or PNG files, copy raw resources and files, unzip
 * archives, and build, list and delete paths under the app's internal files directory and cache
 * directory. Most functions reach the context through SHApplication.instance. The top-level path
 * below is read as soon as this file is first used, so that instance must be usable before the
 * first call to any function here. The image helpers share createImageFileFromBitmap, which picks
 * a temporary cache file when no path is given.
 */
package com.meldavik.android.common.util

import android.content.Context
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore

import com.meldavik.android.common.extension.uriAbsolutePath
import com.meldavik.android.common.mvp.SHApplication

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

const val VIDEO_SUFFIX = ".mp4"
const val MOV_VIDEO_SUFFIX = ".mov"
const val AUDIO_SUFFIX = ".mp3"
const val GIF_SUFFIX = ".gif"
const val ZIP_SUFFIX = ".zip"
const val JSON_SUFFIX = ".json"
const val AAC_AUDIO_SUFFIX = ".aac"
const val JPEG_SUFFIX = ".jpg"
const val PNG_IMAGE_SUFFIX = ".png"
const val COMPRESSION_QUALITY_100 = 100
const val COMPRESSION_QUALITY_85 = 85

/**
 * Captured once, when this file is first loaded; the functions below that need filesDir read it
 * again rather than using this value.
 */
private val internalStoragePath = SHApplication.instance.applicationContext.filesDir.absolutePath

fun getInternalStoragePath() = internalStoragePath

fun generateUniqueFileName(): String {
    // The name is the current time down to the second, so two calls within one second return the
    // same string; createTempFile adds its own random digits, which keeps its files distinct.
    val sdf = SimpleDateFormat("yyyyMMddHHmmss")
    return sdf.format(Date())
}

fun createFileFromUri(uri: Uri): File {
    // Throws a NullPointerException when uriAbsolutePath yields null for this uri.
    return File(uri.uriAbsolutePath!!)
}

fun createDirectory(path: String) {
    val directory = File(path)
    if (!directory.exists()) {
        // mkdir creates only the last path segment, so nothing is created when a parent directory
        // is missing, and the result is not checked.
        directory.mkdir()
    }
}

fun createJpegImageFileFromBitmap(
        bitmap: Bitmap,
        imagePath: String? = null,
        compressionQuality: Int = COMPRESSION_QUALITY_85,
): File {
    return createImageFileFromBitmap(bitmap, imagePath, compressionQuality, JPEG_SUFFIX, Bitmap.CompressFormat.JPEG)
}

/**
 * PNG is lossless, so Bitmap.compress ignores the quality value for this format.
 */
fun createPngImageFileFromBitmap(
        bitmap: Bitmap,
        imagePath: String? = null,
        compressionQuality: Int = COMPRESSION_QUALITY_85,
): File {
    return createImageFileFromBitmap(bitmap, imagePath, compressionQuality, PNG_IMAGE_SUFFIX, Bitmap.CompressFormat.PNG)
}

/**
 * Creates an image file
 *
 * @param bitmap The bitmap you want to save to file
 * @param imagePath The temporary path for the image to be saved at. If null, then path will be
 * a temporary path in cache directory
 * @param compressionQuality The quality of the bitmap when saved to file. Very low values cause quality loss
 */
private fun createImageFileFromBitmap(
        bitmap: Bitmap,
        imagePath: String?,
        compressionQuality: Int,
        fileSuffix: String,
        compressFormat: Bitmap.CompressFormat
): File {
    // An explicit path is overwritten if a file is already there; otherwise a new, uniquely named
    // file is created in the cache directory.
    val finalImageFile = if (imagePath != null) {
        File(imagePath)
    } else {
        File.createTempFile(generateUniqueFileName(), fileSuffix, SHApplication.instance.cacheDir)
    }

    val outputStream = FileOutputStream(finalImageFile)
    bitmap.compress(compressFormat, compressionQuality, outputStream)
    outputStream.close()

    return finalImageFile
}

fun getImageUri(inContext: Context, inImage: Bitmap, title: String = ""): Uri {
    val bytes = ByteArrayOutputStream()
    inImage.compress(Bitmap.CompressFormat.PNG, COMPRESSION_QUALITY_100, bytes)
    // insertImage adds the bitmap to the shared image collection and returns the new item's
    // content URI as a string, which is parsed into the returned Uri.
    val path: String =
            MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, title, null)
    return Uri.parse(path)
}

fun copyFile(inputFilePath: String, outputFilePath: String) {
    val inputFile = File(inputFilePath)
    // A missing source fails rather than being created and copied as an empty file.
    if (!inputFile.exists()) throw FileNotFoundException(inputFilePath)
    val outputFile = File(outputFilePath)

    val inputStream = FileInputStream(inputFile)
    // Opening the output stream creates the target or truncates an existing one before the copy.
    val outputStream = FileOutputStream(outputFile)

    // Copies bytes from position 0 up to the source's current size, sending them through the
    // channels in a single transfer call.
    inputStream.channel.transferTo(0, inputStream.channel.size(), outputStream.channel)

    inputStream.close()
    outputStream.close()
}

fun copyResourcesToCache(resId: Int): File {
    val instance = SHApplication.instance

    val ins: InputStream = instance.resources.openRawResource(resId)

    val resourceName = instance.resources.getResourceEntryName(resId)

    val localFile = File(instance.cacheDir, resourceName)
    // The cache file is keyed by the resource entry name, so once it exists it is returned as is
    // and later resource contents are not copied again.
    if (!localFile.exists()) {
        val fos = FileOutputStream(localFile)

        val buf = ByteArray(1024)
        var len: Int
        // Copies in 1024-byte chunks until read returns -1 at the end of the resource.
        while ((ins.read(buf, 0, buf.size)).also { len = it } != -1) {
            fos.write(buf, 0, len)
        }

        ins.close()
        fos.close()
    }
    return localFile
}

fun getFilePathInInternalStorage(fileName: String): String {
    // getFileStreamPath resolves the name directly inside filesDir and throws
    // IllegalArgumentException if the name contains a path separator.
    return SHApplication.instance.applicationContext
        .getFileStreamPath(fileName)
        .absolutePath
}

fun fileExistsInInternalStorage(fileName: String): Boolean {
    return SHApplication.instance.applicationContext
        .getFileStreamPath(fileName)
        .exists()
}

fun fileExistsInInternalStorageInnerDirectory(directoryName: String, fileName: String): Boolean {
    val parentDirectory = SHApplication.instance.applicationContext
        .getFileStreamPath(directoryName)

    // Returns false both when the directory is missing and when the name refers to a plain file.
    if (!parentDirectory.exists() || !parentDirectory.isDirectory) {
        return false
    }

    val files = parentDirectory.listFiles()
    for (file in files) {
        val name = file.name
        if (name == fileName) {
            return true
        }
    }

    return false
}

fun createTempImageInInternalStorage(): File {
    val fileName = generateUniqueFileName()

    // Placed in filesDir rather than the cache directory, so the file stays until something
    // deletes it.
    return File.createTempFile(
        fileName,  /* filePrefix */
        JPEG_SUFFIX,  /* fileSuffix */
        SHApplication.instance.applicationContext.filesDir /* storageDir */
    )
}

fun createFileInInternalStorage(fileName: String): File {
    return File(SHApplication.instance.applicationContext.filesDir, fileName)
}

fun createFileInInternalStorageInnerDirectory(directoryName: String, fileName: String): File {
    val internalStorageDirectory =
        File(SHApplication.instance.applicationContext.filesDir, directoryName)

    // Creates the directory if it doesn't exist
    if (!internalStorageDirectory.exists() || !internalStorageDirectory.isDirectory) {
        // Only one level is created, so a directoryName holding nested segments needs its parents
        // to exist already.
        internalStorageDirectory.mkdir()
    }

    return File(internalStorageDirectory.absolutePath, fileName)
}

fun deleteFileFromInternalStorageInnerDirectory(
    directoryName: String,
    fileName: String
) {
    val internalStoragePath = SHApplication.instance.applicationContext.filesDir.absolutePath
    val folderPath = "$internalStoragePath${File.separator}$directoryName${File.separator}${fileName}"

    // Does nothing when the path is missing, and deletes recursively if the name refers to a
    // directory.
    deleteFile(folderPath)
}

fun deleteFile(filePath: String) {
    val file = File(filePath)
    if (file.exists()) {
        if (file.isDirectory()) file.deleteRecursively() else file.delete()
    }
}

/**
 * Will delete all files within the provided directory
 */
fun clearDirectory(path: String) {
    val dataDirectory: File = File(path)
    // A missing path or a plain file returns without deleting anything.
    if (!dataDirectory.isDirectory) {
        return
    }
    val childFiles = dataDirectory.listFiles()

    for (file in childFiles) {
        // Each child is removed recursively, but the directory itself is kept.
        file.deleteRecursively()
    }
}

fun fileAbsolutePathInInternalStorage(fileName: String): String {
    val internalStoragePath =
        SHApplication.instance.applicationContext.filesDir.absolutePath
    // Unlike getFilePathInInternalStorage, this plain concatenation accepts names containing
    // separators, so "a/b.txt" points into a subfolder.
    return "$internalStoragePath${File.separator}$fileName"
}

fun getFilesInInternalStorageInnerDirectory(directoryNames: Array<String>): Array<File> {

    // Each name gets a leading separator before joining, so ["a", "b"] becomes "/a/b" under
    // filesDir; an empty array lists filesDir itself.
    val formattedDirectories = directoryNames
        .toList()
        .map { file ->
            "${File.separator}$file"
        }
    var directoryFormatted = ""

    formattedDirectories.forEach() {
        directoryFormatted += it
    }

    val internalStoragePath = SHApplication.instance.applicationContext.filesDir.absolutePath
    val folderPath = "$internalStoragePath$directoryFormatted"
    val folder = File(folderPath)

    return if (folder.exists() && folder.isDirectory) {
        folder.listFiles()
    } else {
        emptyArray()
    }
}

/**
 * This function will unzip a file within a directory and place the unzipped files into that directory.
 *
 *  @param zipPath    This is the directory path where the zip file is stored such as: data/cache/file_tool/
 *  @param zipName This is the name of a zip file stored in the directory, without the .zip suffix. Such as: file
 */
fun unzipFile(zipPath: String, zipName: String): Boolean {
    var fis: FileInputStream? = null
    var zis: ZipInputStream? = null
    // Any exception, including a missing archive, is printed and makes the function return false;
    // entries extracted before the failure stay on disk.
    try {
        // For example, ("/cache/tool", "file") opens "/cache/tool/file.zip", and its entries are
        // extracted into "/cache/tool".
        fis = FileInputStream("$zipPath${File.separator}$zipName.zip")
        zis = ZipInputStream(BufferedInputStream(fis))

        var zipEntry: ZipEntry?
        val buffer = ByteArray(1024)

        while (zis.getNextEntry().also { zipEntry = it } != null) {
            val fileName = zipEntry!!.name
            // Skips entries that would be written outside the target directory
            val destination = File("$zipPath${File.separator}$fileName")
            // An entry named "../x.txt" resolves to "/cache/x.txt", which does not begin with
            // "/cache/tool/"; the trailing separator also rejects a sibling such as
            // "/cache/tool2".
            if (!destination.canonicalPath.startsWith(File(zipPath).canonicalPath + File.separator)) {
                continue
            }
            val isDirectory = zipEntry!!.isDirectory
            if (isDirectory) {
                val folder = File("$zipPath${File.separator}$fileName")
                folder.mkdirs()
            } else {
                // Archives need not list a file's folders as entries of their own
                destination.parentFile?.mkdirs()
                val fos = FileOutputStream("$zipPath${File.separator}$fileName")
                var len: Int
                // read returns -1 at the end of the current entry, not the whole archive, so each
                // output file gets only its own entry's bytes.
                while ((zis.read(buffer)).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
                fos.close()
            }
        }
        fis.close()
        zis.close()
        return true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        fis?.close()
        zis?.close()
    }

    return false
}

/**
 * Null when no frame can be read from the video.
 */
fun getThumbnailFromVideo(videoUrl: String): File? {
    // createVideoThumbnail returns null when no frame can be decoded; otherwise the frame is saved
    // as a JPEG in the cache directory at quality 85.
    val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.MINI_KIND)
    return thumbnailBitmap?.let { createJpegImageFileFromBitmap(it) }
}

fun getFileNameFromPath(path: String): String {
    // Splits on "/" only; a path without one is returned unchanged, and a path ending in "/" gives
    // an empty string.
    return path.substringAfterLast("/")
}
