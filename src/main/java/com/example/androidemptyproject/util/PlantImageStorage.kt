/*
 * Copies a picked or captured image into the app's own files, so the plant keeps its photo after
 * the source grant or cache file is gone.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.net.Uri
import java.io.File

object PlantImageStorage {

    /** Returns the copy's file uri string, or null when the image cannot be read or written. */
    fun persistImage(context: Context, uri: Uri): String? {
        val dir = File(context.filesDir, "plant_images").apply { mkdirs() }
        val file = File(dir, "plant_${System.currentTimeMillis()}.jpg")
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> file.outputStream().use { src.copyTo(it) } }
            Uri.fromFile(file).toString()
        } catch (e: Exception) {
            file.delete()
            null
        }
    }
}
