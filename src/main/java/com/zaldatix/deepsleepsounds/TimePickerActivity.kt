/*
 * Collects a countdown time as six digits typed on an on-screen keypad and returns hours, minutes
 * and seconds to the calling activity. onCreate wires three digit columns, a zero button, a delete
 * button and OK/Cancel. Each tap goes through setTimeToShowUser, where the shared count field
 * picks which display slot the digit fills: seconds first, then minutes, then hours. Delete walks
 * count back the same way. OK puts hh, mm and ss into the result intent.
 */
package com.zaldatix.deepsleepsounds

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

class TimePickerActivity : AppCompatActivity() {

    /**
     * Parsed values of the three displays, kept in step with their TextViews and read only when OK
     * builds the result.
     */
    private var mm: Int = 0
    private var ss: Int = 0
    private var hh: Int = 0
    /**
     * Number of digits entered so far, from 0 to 6. Slots go in pairs: 0–1 seconds, 2–3 minutes,
     * 4–5 hours.
     */
    private var count: Int = 0

    private var listView1: ListView? = null
    private var listView2 : ListView? = null
    private var listView3 : ListView? = null
    /**
     * Each list is one keypad column, so the three lists side by side show 1–9 in rows. Zero comes
     * from its own button.
     */
    private val number1 = arrayOf("1", "4", "7")
    private val number2 = arrayOf("2", "5", "8")
    private val number3 = arrayOf("3", "6", "9")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_picker)

        initializeListView()
        getTimeFromUser()
        okAndCancelInput()
    }

    private fun initializeListView() {
        listView1 = findViewById(R.id.Number_One)
        listView2 = findViewById(R.id.Number_Two)
        listView3 = findViewById(R.id.Number_Three)

        val arrayAdapterOne = ArrayAdapter(this, R.layout.my_custom_layout, number1)
        val arrayAdapterTwo = ArrayAdapter(this, R.layout.my_custom_layout, number2)
        val arrayAdapterThree = ArrayAdapter(this, R.layout.my_custom_layout, number3)

        // The views come from this activity's own layout just above, which the `!!` relies on.
        listView1!!.adapter = arrayAdapterOne
        listView2!!.adapter = arrayAdapterTwo
        listView3!!.adapter = arrayAdapterThree
    }

    private fun getTimeFromUser() {

        val zeroButton: Button = findViewById(R.id.zeroButton)
        // The clicked row's text is the digit, so all three lists feed the same handler. Once
        // count reaches 6, setTimeToShowUser has no branch for it, so more taps change nothing.
        listView1!!.setOnItemClickListener { parent, view, position, id ->
            if (count != 7) {
                val value: String = (view as TextView).text.toString()
                setTimeToShowUser(value)
            }
        }
        listView2!!.setOnItemClickListener { parent, view, position, id ->
            if (count != 7) {
                val value: String = (view as TextView).text.toString()
                setTimeToShowUser(value)
            }
        }
        listView3!!.setOnItemClickListener { parent, view, position, id ->
            if (count != 7) {
                val value: String = (view as TextView).text.toString()
                setTimeToShowUser(value)
            }
        }
        zeroButton.setOnClickListener {
            if (count != 7)
                setTimeToShowUser("0")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setTimeToShowUser(input: String) {

        val seconds: TextView = findViewById(R.id.SS)
        val minutes: TextView = findViewById(R.id.MM)
        val hours: TextView = findViewById(R.id.HH)
        val deleteButton: Button = findViewById(R.id.DeleteButton)

        try {
            // The first digit of a pair goes in as the units, shown after a dash. The second
            // shifts in as the tens. For example, 7 gives "-7" and ss=7, then 3 gives "37" and
            // ss=37.
            when (count) {
                0 -> {
                    seconds.text = "-$input"
                    ss = seconds.text.last().toString().toInt()
                    count++
                }
                1 -> {
                    // This compares one-character strings, so it accepts only 0–5 as the tens
                    // digit and keeps seconds at 59 or less. A rejected digit leaves count
                    // unchanged.
                    if (input <= "5") {
                        seconds.text = input + seconds.text.last()
                        ss = seconds.text.toString().toInt()
                        count++
                    } else
                        Toast.makeText(
                            this@TimePickerActivity,
                            "Seconds doesn't more than 59",
                            Toast.LENGTH_SHORT
                        ).show()
                }
                2 -> {
                    minutes.text = "-$input"
                    mm = minutes.text.last().toString().toInt()
                    count++
                }
                3 -> {
                    if (input <= "5") {
                        minutes.text = input + minutes.text.last()
                        mm = minutes.text.toString().toInt()
                        count++
                    } else
                        Toast.makeText(
                            this@TimePickerActivity,
                            "Minutes doesn't more than 59",
                            Toast.LENGTH_SHORT
                        ).show()
                }
                4 -> {
                    hours.text = "-$input"
                    hh = hours.text.last().toString().toInt()
                    count++
                }
                5 -> {
                    // The hours tens digit has no range check, so hours can reach 99.
                    hours.text = input + hours.text.last()
                    hh = hours.text.toString().toInt()
                    count++
                }
            }
        } catch (e: Exception) {
        }

        // The listener is first installed when a digit is entered and is replaced on every later
        // entry. It takes back the most recent digit by looking at count.
        deleteButton.setOnClickListener {
            try {
                when (count) {
                    1 -> {
                        seconds.text = "--"
                        ss = 0
                        count--
                    }
                    2 -> {
                        // This undoes a tens digit. The units digit is the last character, so "37"
                        // becomes "-7" and ss becomes 7.
                        val firstDigit: Char = seconds.text.last()
                        seconds.text = "-$firstDigit"
                        ss = firstDigit.toString().toInt()
                        count--
                    }
                    3 -> {
                        minutes.text = "--"
                        mm = 0
                        count--
                    }
                    4 -> {
                        val firstDigit: Char = minutes.text.last()
                        minutes.text = "-$firstDigit"
                        mm = firstDigit.toString().toInt()
                        count--
                    }
                    5 -> {
                        hours.text = "--"
                        hh = 0
                        count--
                    }
                    6 -> {
                        val firstDigit: Char = hours.text.last()
                        hours.text = "-$firstDigit"
                        hh = firstDigit.toString().toInt()
                        count--
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun okAndCancelInput() {
        val cancelButton: Button = findViewById(R.id.Cancel_Button)
        val okButton: Button = findViewById(R.id.OK_Button)

        // Cancel sets no result before finishing, so the caller gets the default canceled result.
        cancelButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.buttons_animation, R.anim.buttons_animation)
        }

        okButton.setOnClickListener {
            val returnIntent = Intent()
            // The caller reads these three extra keys. Any display with no digits still reports 0.
            returnIntent.putExtra("HourTime", hh)
            returnIntent.putExtra("MinuteTime", mm)
            returnIntent.putExtra("SecondTime", ss)
            setResult(RESULT_OK, returnIntent)

            finish()
            overridePendingTransition(R.anim.buttons_animation, R.anim.buttons_animation)
        }
    }

    /**
     * The transition is overridden after finishing so that leaving this screen uses the same
     * animation as Cancel and OK.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.buttons_animation, R.anim.buttons_animation)
    }
}
