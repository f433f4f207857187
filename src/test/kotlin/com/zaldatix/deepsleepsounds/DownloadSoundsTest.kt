/*
 * Drives the download offered for slot 10, whose files are absent, against a bucket held in a
 * temporary folder. The copy and its listeners run as posted main-thread work, so each test clicks
 * DownloadID and then idles the main looper before it checks files, views and the player. The
 * cases are a full fetch with progress and playback, an offline attempt, and an object missing
 * from the bucket.
 */
package com.zaldatix.deepsleepsounds

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadSoundsTest {

    @get:Rule
    val storage = TemporaryFolder()

    private lateinit var bucket: File
    private lateinit var screen: SoundsScreen

    private val controls = listOf(R.id.Back_Button, R.id.Next_Button, R.id.TimerButton, R.id.HowToDoButton, R.id.Pause_And_Reset_Button)

    @Before
    fun openSlot10WithoutItsFiles() {
        System.setProperty("storage.dir", storage.root.path)
        bucket = File(storage.root, "media-bucket.example")
        // Storage is granted before the screen is built, so Back lands on slot 10 with the
        // download offered instead of the permission popup.
        SoundsScreen.grantStorage()
        screen = SoundsScreen()
        screen.click(R.id.Back_Button)
        assertEquals(View.VISIBLE, screen.view(R.id.DownloadID).visibility)
    }

    private fun put(path: String, size: Int) = File(bucket, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    @Test
    fun downloadFetchesBothFilesShowingProgressThenPlaysThem() {
        put("Images/image10.jpg", 1000)
        put("Sounds/sound10.mp3", 200_000)
        // The media info is registered before the file exists, so the player can open the file
        // once it is copied. The returned source is the value that playing must equal.
        val sound = SoundsScreen.playable(File(SoundsScreen.dataFolder, "sound10.mp3"))

        screen.click(R.id.DownloadID)
        assertEquals(View.VISIBLE, screen.view(R.id.progressbar).visibility)
        assertEquals(View.GONE, screen.view(R.id.DownloadID).visibility)
        controls.forEach { assertFalse(screen.view(it).isEnabled) }

        // This runs the posted copy. The 200,000 bytes arrive in 64 KiB reads of 65,536, 65,536,
        // 65,536 and 3,392, so the last of four progress calls reports 200,000 of 200,000, which
        // is shown as 100%.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("100%", screen.activity.findViewById<TextView>(R.id.DownloadingPercentageID).text.toString())
        assertEquals(200_000L, File(SoundsScreen.dataFolder, "sound10.mp3").length())
        assertEquals(1000L, File(SoundsScreen.dataFolder, "image10.jpg").length())
        assertEquals(sound, screen.playing)
        assertEquals(View.GONE, screen.view(R.id.progressbar).visibility)
        controls.forEach { assertTrue(screen.view(it).isEnabled) }
    }

    @Test
    fun offlineShowsTheNetworkToastAndRequestsNothing() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        put("Images/image10.jpg", 10)
        put("Sounds/sound10.mp3", 10)

        screen.click(R.id.DownloadID)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Network error make sure you have an active internet connection", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, screen.view(R.id.progressbar).visibility)
        assertFalse(File(SoundsScreen.dataFolder, "image10.jpg").exists())
    }

    @Test
    fun objectMissingFromTheBucketRemovesThePartialFileAndOffersTheDownloadAgain() {
        put("Images/image10.jpg", 10)
        SoundsScreen.dataFolder.mkdirs()
        // This is a leftover sound file. The copy fails while opening the missing source, before
        // it touches this file, so removing it is left to the screen's failure handling.
        val partial = File(SoundsScreen.dataFolder, "sound10.mp3").apply { writeText("part") }
        val players = screen.playerCount

        screen.click(R.id.DownloadID)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to download Sound file"))
        assertFalse(partial.exists())
        assertEquals(View.VISIBLE, screen.view(R.id.DownloadID).visibility)
        assertEquals(View.GONE, screen.view(R.id.progressbar).visibility)
        controls.forEach { assertTrue(screen.view(it).isEnabled) }
        // An equal count shows that no new player was made after the failure.
        assertEquals(players, screen.playerCount)
    }
}
