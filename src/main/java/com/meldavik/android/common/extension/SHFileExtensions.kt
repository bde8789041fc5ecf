/*
 * File helpers for reading a text file into one string, renaming by path, emptying a directory
 * through deleteFile, and sorting files by media type.
 */
package com.meldavik.android.common.extension

import com.meldavik.android.common.util.AUDIO_SUFFIX
import com.meldavik.android.common.util.VIDEO_SUFFIX
import com.meldavik.android.common.util.deleteFile
import java.io.File

// Joins all lines of the file without line separators.
fun File.getContent(): String = inputStream().bufferedReader().useLines {
    it.fold(StringBuilder()) { stringBuilder, line -> stringBuilder.append(line) }.toString()
}

fun File.renameTo(newPath: String) {
    // The Boolean returned by File.renameTo is not passed on to the caller.
    renameTo(File(newPath))
}

fun File.clearDirectory() {
    if (isDirectory) {
        // Only the direct children are handed to deleteFile; if the receiver is not a directory,
        // nothing happens.
        listFiles().forEach {
            deleteFile(it.absolutePath)
        }
    }
}

/**
 * contains matches the suffix constant anywhere in the name, not only at its end.
 */
fun File.isVideoFile(): Boolean = name.contains(VIDEO_SUFFIX)

fun File.isAudioFile(): Boolean = name.contains(AUDIO_SUFFIX)
