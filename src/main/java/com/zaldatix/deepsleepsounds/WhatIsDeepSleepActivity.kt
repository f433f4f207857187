/*
 * Shows an information page. It loads a banner ad, colours the status bar on Lollipop and later,
 * and makes the links in the info text clickable. Back closes the page with a fade transition.
 */
package com.zaldatix.deepsleepsounds

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class WhatIsDeepSleepActivity : AppCompatActivity() {

    private var textView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_what_is_deep_sleep)
        MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
        // A default AdRequest is built and loaded into the banner from the layout.
        val adRequest = AdRequest.Builder().build()
        val adView: AdView = findViewById(R.id.BannerAd_HM)
        adView.loadAd(adRequest)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The window draws the system bar backgrounds and drops translucency so that
            // statusBarColor takes effect. That property exists only from API 21, hence the
            // version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.WhatIsSleepActivityStatusBar)
        }

        textView = findViewById(R.id.Info_textview)
        // Without this movement method, links in the text would show but would not respond to
        // taps.
        textView!!.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called here. Finishing directly lets the custom fade pair
        // replace the default exit animation.
        finish()
        overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
    }
}
