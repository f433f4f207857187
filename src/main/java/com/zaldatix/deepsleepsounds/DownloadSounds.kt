/*
 * Downloads one numbered sound and its matching picture from Firebase Storage into a folder on
 * external storage, and drives the player screen's progress UI along the way. getSound starts both
 * downloads at once. Each success listener sets its own flag and calls loadImageAndSound, which
 * acts only when both flags are true, so whichever download finishes second hides the progress bar
 * and asks the activity to check the files. A failed download deletes its local file, hides the
 * progress bar and shows the download button again. Only the sound download reports percentage
 * progress, which goes to the given text view.
 */
package com.zaldatix.deepsleepsounds

import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.IOException

class DownloadSounds(private val context: PlaySoundsActivity) {
    private var rootPath: File? = null
    /**
     * Completion flags set by the two success listeners, and loadImageAndSound needs both of them
     * true. Nothing in this class sets them back to false.
     */
    var isSoundDownloaded = false
    var isImageDownloaded = false


    fun getSound(soundIndex: Int, downloadPercentageText: TextView) {

        Toast.makeText(context.applicationContext, "Downloading Started", Toast.LENGTH_LONG).show()

        val firebaseStorage = FirebaseStorage.getInstance()
        val imagesStorageReference = firebaseStorage.getReferenceFromUrl("gs://media-bucket.example/Images")
        val soundsStorageReference = firebaseStorage.getReferenceFromUrl("gs://media-bucket.example/Sounds")

        context.showProgressBar()

        try {   //Starting try !!!

            //Getting Reference to the Node..
            val soundsRef = soundsStorageReference.child("sound$soundIndex" + ".mp3")
            // The index picks matching names on both sides. For example, index 3 fetches
            // sound3.mp3 and image3.jpg and saves them locally under the same names.
            val imagesRef = imagesStorageReference.child("image$soundIndex" + ".jpg")

            //Storing the Root Path of Android Storage in rootPath Object
            rootPath = File(Environment.getExternalStorageDirectory(),".DeepSleepData")
            // The folder is created before either download starts, so both files have a directory
            // to land in. mkdirs also creates any missing parent directories.
            if (!rootPath!!.exists()) {
                rootPath!!.mkdirs()
            }

            val soundFile = File(rootPath,"sound$soundIndex.mp3")
            val imageFile = File(rootPath,"image$soundIndex.jpg")

            // Image file downloading!
            imagesRef.getFile(imageFile).addOnSuccessListener {
                // Successfully downloaded data to local file
                isImageDownloaded = true
                loadImageAndSound()

            }.addOnFailureListener {
                Toast.makeText(context.applicationContext, "Failed to download Image file $it", Toast.LENGTH_LONG).show()
                it.printStackTrace()
                // Removes whatever part of the image was already written, so a partial file is not
                // left in the folder.
                imageFile.delete()
                context.hideProgressBar()
                val downloadNowButton=context.findViewById<ImageView>(R.id.DownloadID)
                downloadNowButton.visibility = View.VISIBLE
                // Handle failed download
            }

            // Sound file downloading!
            soundsRef.getFile(soundFile).addOnSuccessListener {
                // Successfully downloaded data to local file
                isSoundDownloaded = true
                loadImageAndSound()

            }.addOnFailureListener {
                Toast.makeText(context.applicationContext, "Failed to download Sound file $it", Toast.LENGTH_LONG).show()
                soundFile.delete()
                context.hideProgressBar()
                val downloadNowButton=context.findViewById<ImageView>(R.id.DownloadID)
                downloadNowButton.visibility = View.VISIBLE
                // Handle failed download
            }.addOnProgressListener { taskSnapshot ->
                // percentage of downloading with the help of taskSnapshot!!
                try {
                    // Only the sound task reports progress. The multiplication by 100.0 makes the
                    // division happen in Double, so 512 of 2048 bytes gives 25.0, which is shown
                    // as 25%.
                    val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                    downloadPercentageText.text ="${progress.toInt()}%"
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }
        } catch (e: IOException) {
            // Same recovery as the failure listeners, minus the file delete: it hides the progress
            // bar and brings back the download button.
            try {
                Toast.makeText(context.applicationContext, "IOException failed to download file", Toast.LENGTH_LONG).show()
                context.hideProgressBar()
                val downloadNowButton=context.findViewById<ImageView>(R.id.DownloadID)
                downloadNowButton.visibility = View.VISIBLE
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    private fun loadImageAndSound(){
        // The two downloads run at once and can finish in either order, so the check sits here
        // rather than in either listener. The first listener to finish falls through, and the
        // second one hides the progress bar and runs the file check for the activity's current
        // index.
        if (isSoundDownloaded && isImageDownloaded) {
            context.hideProgressBar()
            context.checkIfDownloadedFilesExists(context.soundAndImagesIndex)
        }
    }

}
