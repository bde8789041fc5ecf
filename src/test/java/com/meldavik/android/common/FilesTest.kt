/*
 * Tests the file and URI helpers against Robolectric's file system, package manager and content
 * providers. It covers unzipping into nested folders, copying a missing file, thumbnails, the
 * don't-ask-again check, and resolving content and document URIs to paths. The empty provider
 * answers every query with no rows. The last test registers two document authorities so the
 * framework treats their URIs as document URIs.
 */
package com.meldavik.android.common

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.meldavik.android.common.extension.uriAbsolutePath
import com.meldavik.android.common.extension.uriPath
import com.meldavik.android.common.util.copyFile
import com.meldavik.android.common.util.getThumbnailFromVideo
import com.meldavik.android.common.util.isDontAskAgainSelected
import com.meldavik.android.common.util.unzipFile
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A provider whose queries find no row. */
class EmptyProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The cursor has the media data column but no row, so a path lookup finds nothing to read.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class FilesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun unzipMakesTheFoldersItsFilesLieIn() {
        val dir = File(app.cacheDir, "zips").apply { mkdirs() }
        // The entry names only a file two folders deep, with no entries for the folders, so
        // unzipping must create them.
        ZipOutputStream(FileOutputStream(File(dir, "pack.zip"))).use {
            it.putNextEntry(ZipEntry("a/b/c.txt"))
            it.write("hi".toByteArray())
            it.closeEntry()
        }
        // The helper takes the folder and the archive name without its extension, and the entries
        // are expected beside the archive.
        assertTrue(unzipFile(dir.path, "pack"))
        assertEquals("hi", File(dir, "a/b/c.txt").readText())
    }

    @Test
    fun copyingAMissingFileFailsAndMakesNoFile() {
        val missing = File(app.cacheDir, "missing.txt")
        // A missing source throws rather than returning a flag.
        assertThrows(FileNotFoundException::class.java) { copyFile(missing.path, File(app.cacheDir, "copy.txt").path) }
        assertFalse(missing.exists())
    }

    @Test
    fun aVideoWithoutAFrameHasNoThumbnail() {
        // A path with no video file gives null rather than throwing.
        assertNull(getThumbnailFromVideo(File(app.cacheDir, "none.mp4").path))
    }

    @Test
    fun anInterruptedPermissionRequestIsNotDontAskAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Empty grant results, as when a request is cut off, count as not don't-ask-again.
        assertFalse(isDontAskAgainSelected(activity, Manifest.permission.CAMERA, intArrayOf()))
    }

    @Test
    fun urisWithoutAPathGiveNull() {
        Robolectric.setupContentProvider(EmptyProvider::class.java, "empty.test")
        // Resolving through the provider finds no row, so the path is null.
        assertNull(Uri.parse("content://empty.test/images/1").uriPath)

        val pm = shadowOf(app.packageManager)
        for (authority in listOf("com.android.externalstorage.documents", "com.android.providers.downloads.documents")) {
            val component = ComponentName(app.packageName, "docs.$authority")
            pm.addOrUpdateProvider(ProviderInfo().apply {
                this.authority = authority
                name = component.className
                packageName = app.packageName
            })
            // The framework's document-URI check looks for a provider with the documents-provider
            // intent filter, so each authority is registered with one.
            pm.addIntentFilterForProvider(component, IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        fun doc(authority: String, id: String) = DocumentsContract.buildDocumentUri(authority, id).uriAbsolutePath
        val root = Environment.getExternalStorageDirectory().absolutePath
        // On the primary volume, the part after the colon is joined to the external storage root.
        // An empty part gives the root itself, and another volume id gives null.
        assertEquals("$root/DCIM/a.jpg", doc("com.android.externalstorage.documents", "primary:DCIM/a.jpg"))
        assertEquals(root, doc("com.android.externalstorage.documents", "primary:"))
        assertNull(doc("com.android.externalstorage.documents", "1A2B-3C4D:DCIM/a.jpg"))
        // For downloads, a raw: id yields the path after the prefix, while an msf: id gives null.
        assertEquals("/sdcard/Download/a.pdf", doc("com.android.providers.downloads.documents", "raw:/sdcard/Download/a.pdf"))
        assertNull(doc("com.android.providers.downloads.documents", "msf:12"))
    }
}
