/*
 * Exercises the sounds screen through SoundsScreen, which registers the bundled sounds with
 * Robolectric's player and records each player the screen creates. The tests step and pause the
 * sounds, and walk into downloaded slot 10 under different storage-permission and file states.
 * They also set the sleep timer through the picker's result, open the info screen and press Back.
 * Time-dependent behaviour is driven by idle, which advances the main looper's clock, so timers,
 * playback position and the double-Back window move only when a test says so.
 */
package com.zaldatix.deepsleepsounds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaySoundsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances the main looper clock by the given seconds and runs whatever falls due; 0 runs only
     * what is already pending.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun opensPlayingTheFirstSoundThenStepsAndPausesAndResumes() {
        val screen = SoundsScreen()
        assertEquals(SoundsScreen.bundled(R.raw.sound1), screen.playing)
        assertEquals(R.drawable.image1, screen.backgroundId())
        assertTrue(screen.player.isLooping)
        assertEquals(View.GONE, screen.view(R.id.BannerAd_Play).visibility)

        screen.click(R.id.Next_Button)
        assertEquals(SoundsScreen.bundled(R.raw.sound2), screen.playing)
        assertEquals(R.drawable.image2, screen.backgroundId())

        // Three seconds of playback make the pause position greater than zero.
        idle(3)
        screen.click(R.id.Pause_And_Reset_Button)
        val pausedAt = screen.player.currentPosition
        assertTrue(pausedAt > 0)
        assertNull(screen.playing)
        assertEquals(R.drawable.resume_button, screen.pauseButtonId())

        idle(2)
        screen.click(R.id.Pause_And_Reset_Button)
        assertEquals(SoundsScreen.bundled(R.raw.sound2), screen.playing)
        idle(1)
        // The position has advanced only by the one second after resuming, not by the two seconds
        // spent paused: pausedAt plus 1000 ms, within 50 ms.
        assertEquals(pausedAt + 1000.0, screen.player.currentPosition.toDouble(), 50.0)
        assertEquals(R.drawable.pause_button, screen.pauseButtonId())
    }

    @Test
    fun downloadedSlotAsksForStorageThenPlaysItsFiles() {
        val sound = SoundsScreen.downloaded(10)
        val screen = SoundsScreen()
        // Back from the first sound goes to slot 10, and without storage permission the popup
        // appears first.
        screen.click(R.id.Back_Button)
        assertEquals(View.VISIBLE, screen.view(R.id.PermissionPopupID).visibility)

        screen.click(R.id.AllowButtonID)
        // lastRequestedPermission holds the code and the permissions that the Allow button asked
        // for, and both are fed back to the screen below.
        val request = shadowOf(screen.activity).lastRequestedPermission
        assertEquals(View.GONE, screen.view(R.id.PermissionPopupID).visibility)
        // Storage is granted before the result arrives, so any checks the screen makes in the
        // callback see the permission.
        SoundsScreen.grantStorage()
        screen.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        )
        assertEquals(sound, screen.playing)
        val image = (screen.background as BitmapDrawable).bitmap
        // The image is expected to be decoded from the downloaded file rather than from a drawable
        // resource.
        assertEquals("${SoundsScreen.dataFolder}/image10.jpg", shadowOf(image).createdFromPath)
        assertEquals(View.GONE, screen.view(R.id.DownloadID).visibility)
    }

    @Test
    fun leavingStorageWithoutPermissionFallsBackToBundledSounds() {
        // Deny going forward lands on the first sound, going back on the last bundled one.
        var screen = SoundsScreen()
        repeat(5) { screen.click(R.id.Next_Button) }
        screen.click(R.id.DenyButtonID)
        assertEquals(View.GONE, screen.view(R.id.PermissionPopupID).visibility)
        assertEquals(SoundsScreen.bundled(R.raw.sound1), screen.playing)

        screen = SoundsScreen()
        screen.click(R.id.Back_Button)
        screen.click(R.id.DenyButtonID)
        assertEquals(SoundsScreen.bundled(R.raw.sound5), screen.playing)
        assertEquals(R.drawable.image5, screen.backgroundId())

        // A refused system request lands on the first sound.
        screen.click(R.id.Back_Button)
        screen.click(R.id.AllowButtonID)
        val request = shadowOf(screen.activity).lastRequestedPermission
        screen.activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        )
        assertEquals(SoundsScreen.bundled(R.raw.sound1), screen.playing)
        assertEquals(R.drawable.image1, screen.backgroundId())
    }

    @Test
    fun downloadedSlotWithoutFilesOffersTheDownloadAndNextWrapsToTheFirstSound() {
        SoundsScreen.grantStorage()
        val screen = SoundsScreen()
        // A released player throws when used, as on a device.
        shadowOf(screen.player).invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // The count is recorded before Back; an equal count afterwards shows that slot 10 made no
        // new player.
        val players = screen.playerCount
        screen.click(R.id.Back_Button)
        assertEquals(View.VISIBLE, screen.view(R.id.DownloadID).visibility)
        assertEquals(players, screen.playerCount)
        assertEquals(R.drawable.image10, screen.backgroundId())
        assertEquals(R.drawable.resume_button, screen.pauseButtonId())
        // With no player left, a first Back only shows the exit hint.
        screen.activity.onBackPressed()
        assertEquals(app.getString(R.string.Exit_Text), ShadowToast.getTextOfLatestToast())

        // Next from slot 10 wraps to the first sound and hides the download offer.
        screen.click(R.id.Next_Button)
        assertEquals(SoundsScreen.bundled(R.raw.sound1), screen.playing)
        assertEquals(View.GONE, screen.view(R.id.DownloadID).visibility)
    }

    @Test
    fun downloadedFilesThatCannotBePlayedOfferTheDownloadAgain() {
        SoundsScreen.grantStorage()
        SoundsScreen.dataFolder.mkdirs()
        File(SoundsScreen.dataFolder, "image10.jpg").writeText("image")
        // SoundsScreen.playable is never called for this text file, so Robolectric's player has no
        // media info for it. The test therefore expects the slot to offer the download again.
        File(SoundsScreen.dataFolder, "sound10.mp3").writeText("cut short")
        val screen = SoundsScreen()
        screen.click(R.id.Back_Button)
        assertEquals(View.VISIBLE, screen.view(R.id.DownloadID).visibility)
        assertEquals(R.drawable.resume_button, screen.pauseButtonId())
    }

    @Test
    fun sleepTimerCountsDownThenPausesTheSound() {
        val screen = SoundsScreen()
        screen.click(R.id.TimerButton)
        // The timer button starts the picker for a result. The test runs that picker on the
        // request's intent and hands its result back to the screen.
        val request = shadowOf(screen.activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(TimePickerActivity::class.java, request.intent).setup().get()
        // Typing 4 and then 3 gives 34 seconds.
        TimePickerActivityTest.type(picker, "4", "3")
        picker.findViewById<View>(R.id.OK_Button).performClick()
        shadowOf(screen.activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val timer = screen.view(R.id.TimerButton) as Button
        // After 0 s the display is 00:34, and after 10 more it is 00:24. After another 25, 35 s in
        // total, the 34 s timer has expired, so the label is restored and the sound is paused.
        idle()
        assertEquals("00:34", timer.text.toString())
        idle(10)
        assertEquals("00:24", timer.text.toString())
        idle(25)
        assertEquals(app.getString(R.string.timerBtn), timer.text.toString())
        assertNull(screen.playing)
        assertEquals(R.drawable.resume_button, screen.pauseButtonId())
    }

    @Test
    fun timerShowsHoursOnlyFromOneHourAndAZeroResultCancelsIt() {
        val screen = SoundsScreen()
        val timer = screen.view(R.id.TimerButton) as Button
        // Sends a picker result straight back without running the picker, carrying the same extras
        // the picker returns.
        fun pick(hours: Int, minutes: Int, seconds: Int) {
            screen.click(R.id.TimerButton)
            shadowOf(screen.activity).receiveResult(
                shadowOf(screen.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().putExtra("HourTime", hours).putExtra("MinuteTime", minutes).putExtra("SecondTime", seconds)
            )
        }
        pick(1, 2, 5)
        idle()
        // One hour or more shows hh:mm:ss; under an hour, as with the 30 s pick next, only mm:ss
        // is shown.
        assertEquals("01:02:05", timer.text.toString())
        pick(0, 0, 30)
        idle()
        assertEquals("00:30", timer.text.toString())

        // An all-zero result restores the label at once. Forty seconds later the sound still
        // plays, so the earlier 30 s countdown was cancelled rather than left to pause it.
        pick(0, 0, 0)
        assertEquals(app.getString(R.string.timerBtn), timer.text.toString())
        idle(40)
        assertEquals(app.getString(R.string.timerBtn), timer.text.toString())
        assertEquals(SoundsScreen.bundled(R.raw.sound1), screen.playing)
    }

    @Test
    fun infoButtonOpensTheInfoScreenWithALink() {
        val screen = SoundsScreen()
        screen.click(R.id.HowToDoButton)
        val intent = shadowOf(screen.activity).nextStartedActivity
        assertEquals(WhatIsDeepSleepActivity::class.java.name, intent.component!!.className)

        val info = Robolectric.buildActivity(WhatIsDeepSleepActivity::class.java, intent).setup().get()
        val text = info.findViewById<TextView>(R.id.Info_textview).text as Spanned
        // The info text is expected to carry at least one clickable link span.
        assertTrue(text.getSpans(0, text.length, URLSpan::class.java).isNotEmpty())
        info.onBackPressed()
        assertTrue(info.isFinishing)
    }

    @Test
    fun backTwiceLeavesToTheRatePromptOrHomeOnceRated() {
        var screen = SoundsScreen()
        // The first Back pauses and shows the exit hint without leaving. A second Back while the
        // hint is fresh leaves for the rate prompt, because keyRate is still unset in this test's
        // fresh app.
        screen.activity.onBackPressed()
        assertNull(screen.playing)
        assertEquals(app.getString(R.string.Exit_Text), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen.activity).nextStartedActivity)
        screen.activity.onBackPressed()
        assertEquals(RateThisApp::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)

        // After two seconds Back counts as a first press again.
        app.getSharedPreferences("your_prefs", Context.MODE_PRIVATE).edit().putBoolean("keyRate", true).commit()
        screen = SoundsScreen()
        screen.activity.onBackPressed()
        idle(2)
        screen.activity.onBackPressed()
        assertNull(shadowOf(screen.activity).nextStartedActivity)
        // Two presses inside the window leave for home and finish the screen.
        screen.activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(screen.activity).nextStartedActivity.component!!.className)
        assertTrue(screen.activity.isFinishing)
    }
}
