/*
 * Checks the rate prompt's three choices and Back. Each choice finishes the prompt and opens a
 * fresh home screen, and Back opens home too. Rate now and No thanks also store keyRate in
 * your_prefs, and only Rate now opens the store.
 */
package com.zaldatix.deepsleepsounds

import android.content.Context
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateThisAppTest {

    /**
     * JUnit builds a new test instance per test, so every test gets its own prompt.
     */
    private val prompt = Robolectric.buildActivity(RateThisApp::class.java).setup().get()

    private fun rated() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("your_prefs", Context.MODE_PRIVATE).getBoolean("keyRate", false)

    /**
     * Each call removes one recorded start, so a later null means nothing else was started.
     */
    private fun nextStarted() = shadowOf(prompt).nextStartedActivity

    private fun assertFreshHome() {
        assertTrue(prompt.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun rateNowStoresTheChoiceAndOpensTheStoreOverHome() {
        prompt.findViewById<View>(R.id.ratenow).performClick()
        assertTrue(rated())
        // The store is started last, over the fresh home screen.
        val store = nextStarted()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link names the app by its package in the id query.
        assertEquals("id=com.zaldatix.deepsleepsounds", store.data!!.query)
        assertFreshHome()
    }

    @Test
    fun noThanksStoresTheChoiceWithoutTheStore() {
        prompt.findViewById<View>(R.id.nothank).performClick()
        assertTrue(rated())
        assertFreshHome()
        // Null here shows that no store was started after home.
        assertNull(nextStarted())
    }

    @Test
    fun laterAndBackOnlyGoHome() {
        prompt.findViewById<View>(R.id.later).performClick()
        assertFalse(rated())
        assertFreshHome()
        assertNull(nextStarted())

        val other = Robolectric.buildActivity(RateThisApp::class.java).setup().get()
        other.onBackPressed()
        assertFalse(rated())
        assertEquals(MainActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }
}
