package com.zaldatix.deepsleepsounds

import android.Manifest
import android.media.MediaPlayer
import android.os.Environment
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Starts the sounds screen with Robolectric's player told of the five bundled sounds, as a device
 * would decode them, and keeps the players the screen creates.
 */
class SoundsScreen {
    private val players = mutableListOf<MediaPlayer>()

    init {
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        for (sound in listOf(R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5)) {
            ShadowMediaPlayer.addMediaInfo(bundled(sound), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
    }

    val activity: PlaySoundsActivity = Robolectric.buildActivity(PlaySoundsActivity::class.java).setup().get()

    val player get() = players.last()

    val playerCount get() = players.size

    /** What the newest player plays, or null when it is not playing. */
    val playing get() = player.takeIf { it.isPlaying }?.let { shadowOf(it).dataSource }

    val background get() = activity.findViewById<View>(R.id.Sounds_Backgrounds).background

    fun backgroundId() = shadowOf(background).createdFromResId

    fun pauseButtonId() = shadowOf(view(R.id.Pause_And_Reset_Button).background).createdFromResId

    fun view(id: Int): View = activity.findViewById<View>(id)!!

    fun click(id: Int) = view(id).performClick()

    companion object {
        val dataFolder get() = File(Environment.getExternalStorageDirectory(), ".DeepSleepData")

        fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        fun bundled(sound: Int) = DataSource.toDataSource("android.resource://com.zaldatix.deepsleepsounds/$sound")

        /** Puts downloaded files for a slot in .DeepSleepData, as DownloadSounds leaves them. */
        fun downloaded(number: Int): DataSource {
            dataFolder.mkdirs()
            File(dataFolder, "image$number.jpg").writeText("image")
            return playable(File(dataFolder, "sound$number.mp3").apply { writeText("sound") })
        }

        fun playable(sound: File): DataSource =
            DataSource.toDataSource(sound.path).also { ShadowMediaPlayer.addMediaInfo(it, ShadowMediaPlayer.MediaInfo(60_000, 0)) }
    }
}
