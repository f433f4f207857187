/*
 * Checks where the home screen's buttons lead by reading the intents Robolectric records instead
 * of starting them. Play and More Apps each finish home after starting their target. Follow
 * prefers the Instagram app and falls back to the profile's web page when no app resolves.
 */
package com.zaldatix.deepsleepsounds

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Each call builds a new home screen, since Play and More Apps both finish the one they run
     * on.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun playAndMoreAppsLeaveHome() {
        var home = home()
        home.findViewById<View>(R.id.Play_Button).performClick()
        assertEquals(PlaySoundsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)

        home = home()
        home.findViewById<View>(R.id.More_Button).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("play.google.com", store.data!!.host)
        assertTrue(home.isFinishing)
    }

    @Test
    fun followOpensTheInstagramAppOrElseItsWebPage() {
        val app = RuntimeEnvironment.getApplication()
        // With checks on, starting an intent that nothing resolves throws instead of being
        // recorded, so only registered handlers can be reached.
        shadowOf(app).checkActivities(true)
        fun handles(intent: Intent, packageName: String) = shadowOf(app.packageManager).addResolveInfoForIntent(
            intent, ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Viewer" } }
        )
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_user/"))
        handles(web, "browser")
        val home = home()
        home.findViewById<View>(R.id.FollowOnInstagram).performClick()
        // Only the browser is registered, so the app intent cannot start and the web page opens
        // instead.
        assertEquals(web.data, shadowOf(home).nextStartedActivity.data)

        val instagram = Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example_user")).setPackage("com.instagram.android")
        // Once the Instagram package handles its link, the same click goes to the app.
        handles(instagram, "com.instagram.android")
        home.findViewById<View>(R.id.FollowOnInstagram).performClick()
        assertEquals("com.instagram.android", shadowOf(home).nextStartedActivity.`package`)
    }
}
