// Stand-in for Firebase Storage (com.google.firebase.storage), which is not served here: a small
// working replacement whose buckets are folders on this machine. gs://BUCKET/PATH is the file
// BUCKET/PATH under the folder named by the system property storage.dir.
package com.google.firebase.storage

import android.os.Handler
import android.os.Looper
import java.io.File

class FirebaseStorage private constructor() {

    fun getReferenceFromUrl(fullUrl: String): StorageReference {
        require(fullUrl.startsWith("gs://")) { "Not a gs:// URL: $fullUrl" }
        return StorageReference(fullUrl.removePrefix("gs://").trimEnd('/'))
    }

    companion object {
        private val instance = FirebaseStorage()

        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {

    fun child(pathString: String) = StorageReference("$path/${pathString.trim('/')}")

    fun getFile(destinationFile: File) =
        FileDownloadTask(File(System.getProperty("storage.dir", "storage"), path), destinationFile)
}

/**
 * Copies the object into the destination file. Like the real task it starts after the caller has
 * added its listeners, and calls them on the main thread.
 */
class FileDownloadTask internal constructor(private val source: File, private val destination: File) {

    class TaskSnapshot(val bytesTransferred: Long, val totalByteCount: Long)

    private val successListeners = mutableListOf<(TaskSnapshot) -> Unit>()
    private val failureListeners = mutableListOf<(Exception) -> Unit>()
    private val progressListeners = mutableListOf<(TaskSnapshot) -> Unit>()

    init {
        Handler(Looper.getMainLooper()).post { copy() }
    }

    private fun copy() {
        val snapshot = try {
            val total = source.length()
            var transferred = 0L
            source.inputStream().use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var read = input.read(buffer)
                    while (read >= 0) {
                        output.write(buffer, 0, read)
                        transferred += read
                        progressListeners.forEach { it(TaskSnapshot(transferred, total)) }
                        read = input.read(buffer)
                    }
                }
            }
            TaskSnapshot(transferred, total)
        } catch (e: Exception) {
            failureListeners.forEach { it(e) }
            return
        }
        successListeners.forEach { it(snapshot) }
    }

    fun addOnSuccessListener(listener: (TaskSnapshot) -> Unit) = apply { successListeners += listener }

    fun addOnFailureListener(listener: (Exception) -> Unit) = apply { failureListeners += listener }

    fun addOnProgressListener(listener: (TaskSnapshot) -> Unit) = apply { progressListeners += listener }
}
