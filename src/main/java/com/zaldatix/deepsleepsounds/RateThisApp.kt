/*
 * Rating prompt with three choices. Rate now and no thanks both store true under keyRate in the
 * your_prefs file, while later stores nothing. Every choice, and back as well, ends in
 * finishAllActivity, which clears this task and starts MainActivity again. Rate now then also
 * opens the app's store listing.
 */
package com.zaldatix.deepsleepsounds

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button

class RateThisApp : AppCompatActivity() {
    private var rateNow: Button? = null
    private var noThanks: Button? = null
    private var later: Button? = null
    private val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.zaldatix.deepsleepsounds")

    private var editor: SharedPreferences.Editor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_this_app)
        rateThisAppMethod()
    }

    private fun rateThisAppMethod() {
        // One editor serves both handlers that write. apply commits the change in the background
        // without blocking the click.
        data = getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
        editor = data!!.edit()

        later = findViewById(R.id.later)
        later!!.setOnClickListener { finishAllActivity() }

        noThanks = findViewById(R.id.nothank)
        noThanks!!.setOnClickListener {
            editor!!.putBoolean("keyRate", true)
            editor!!.apply()
            finishAllActivity()
        }

        rateNow = findViewById(R.id.ratenow)
        rateNow!!.setOnClickListener {
            editor!!.putBoolean("keyRate", true)
            editor!!.apply()

            finishAllActivity()

            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivity(goToMarket)
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        }
    }

    private fun finishAllActivity() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, and then MainActivity is started fresh.
        finishAffinity()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
    }

    override fun onBackPressed() {
        // super finishes this screen, and finishAllActivity then runs the same reset as the
        // buttons.
        super.onBackPressed()
        finishAllActivity()
    }

    companion object {

        /**
         * Set in rateThisAppMethod and null until this screen has been created. Because it lives
         * in the companion object, it is a single reference shared by the class and readable from
         * other code.
         */
        var data: SharedPreferences? = null
    }

}
