/*
 * Checks the timer picker's keypad entry, its refusal of a tens digit above 5 in minutes and
 * seconds, Delete, and what OK, Cancel and Back return. The first digit typed fills the seconds
 * ones and the next fills the seconds tens, after which further digits go to minutes. The type
 * helper, which the sounds screen test also uses, presses the key for each digit.
 */
package com.zaldatix.deepsleepsounds

import android.app.Activity
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TimePickerActivityTest {

    private val picker = Robolectric.buildActivity(TimePickerActivity::class.java).setup().get()

    private fun text(id: Int) = picker.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = picker.findViewById<Button>(id).performClick()

    @Test
    fun typedDigitsFillRightToLeftAndOkReturnsThem() {
        type(picker, "4", "3")
        assertEquals("34", text(R.id.SS))
        click(R.id.OK_Button)

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(0, result.getIntExtra("HourTime", -1))
        assertEquals(0, result.getIntExtra("MinuteTime", -1))
        assertEquals(34, result.getIntExtra("SecondTime", -1))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun tensAbove5AreRefusedAndDeleteOfATensDigitKeepsTheOnes() {
        // The 4 fills the seconds ones. A 6 as tens would make 64, so it is refused and the field
        // stays -4.
        type(picker, "4", "6")
        assertEquals("Seconds doesn't more than 59", ShadowToast.getTextOfLatestToast())
        assertEquals("-4", text(R.id.SS))

        // The 3 completes 34 seconds and the 0 starts minutes as -0. A 9 as minutes tens would
        // make 90, so it is refused.
        type(picker, "3", "0", "9")
        assertEquals("Minutes doesn't more than 59", ShadowToast.getTextOfLatestToast())
        assertEquals("-0", text(R.id.MM))

        // The first Delete clears the minutes ones. The second clears the 3 from the seconds tens
        // and keeps the 4, so the next 1 gives 14.
        click(R.id.DeleteButton)
        click(R.id.DeleteButton)
        assertEquals("--", text(R.id.MM))
        assertEquals("-4", text(R.id.SS))
        type(picker, "1")
        click(R.id.OK_Button)
        assertEquals(0, shadowOf(picker).resultIntent.getIntExtra("MinuteTime", -1))
        assertEquals(14, shadowOf(picker).resultIntent.getIntExtra("SecondTime", -1))
    }

    @Test
    fun cancelAndBackReturnNothing() {
        type(picker, "4")
        click(R.id.Cancel_Button)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertNull(shadowOf(picker).resultIntent)

        val other = Robolectric.buildActivity(TimePickerActivity::class.java).setup().get()
        other.onBackPressed()
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }

    companion object {
        /** Types digits on the keypad: 1-4-7, 2-5-8 and 3-6-9 are three lists, 0 a button. */
        fun type(picker: TimePickerActivity, vararg digits: String) {
            val lists = listOf(R.id.Number_One, R.id.Number_Two, R.id.Number_Three)
            for (digit in digits.map { it.toInt() }) {
                if (digit == 0) {
                    picker.findViewById<Button>(R.id.zeroButton).performClick()
                } else {
                    // Digits 1 to 9 map to list (digit - 1) % 3 at position (digit - 1) / 3; for 8
                    // that is Number_Two, item 2.
                    shadowOf(picker.findViewById<ListView>(lists[(digit - 1) % 3])).performItemClick((digit - 1) / 3)
                }
            }
        }
    }
}
