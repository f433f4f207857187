/*
 * Home screen that loads a banner ad, tints the status bar where the platform allows it, and wires
 * three taps. Play opens PlaySoundsActivity and finishes this activity. The more-apps button opens
 * a store search link in whatever app handles it and also finishes this activity. The follow link
 * tries the social app first and falls back to its web page. Both buttons share one loaded
 * animation and replace the default activity transition with the same pair of fade animations.
 */
package com.zaldatix.deepsleepsounds

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    private var anim: Animation? = null
    private var playButton: Button? = null
    private var moreButton: Button? = null
    private val moreAppsLink: Uri = Uri.parse("https://play.google.com/store/search?q=pub%3AExample%20Developer&c=apps")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //For Ads!!
        MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")
        val adView= findViewById<AdView>(R.id.BannerAd_one)
        val adRequest= AdRequest.Builder().build()
        adView.loadAd(adRequest)

        // statusBarColor exists only from Lollipop (API 21) onward. The window must draw system
        // bar backgrounds and must not be translucent for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.HomeActivityStatusBar)
        }

        // Loaded once here and reused by both buttons' click handlers.
        anim = AnimationUtils.loadAnimation(this, R.anim.buttons_animation)

        //Play button.......
        playButton = findViewById(R.id.Play_Button)
        playButton!!.setOnClickListener {
            playButton!!.startAnimation(anim)
            val myIntent = Intent(this, PlaySoundsActivity::class.java)
            startActivity(myIntent)
            // Finishing removes the home screen from the back stack, so pressing back from the
            // player does not return here.
            finish()
            // Called right after startActivity and finish, so the fade pair replaces the default
            // transition for this switch.
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        }

        //More Apps button!!
        moreButton = findViewById(R.id.More_Button)
        moreButton!!.setOnClickListener {
            moreButton!!.startAnimation(anim)
            val intent = Intent(Intent.ACTION_VIEW, moreAppsLink)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        }

        val followOnInstagram=findViewById<TextView>(R.id.FollowOnInstagram)
        followOnInstagram.setOnClickListener {
            val uri = Uri.parse("http://instagram.com/_u/example_user")
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)

            // Setting the package sends the link straight to that app. If the app is not
            // installed, startActivity throws ActivityNotFoundException, and the catch opens the
            // profile page in a browser instead.
            instagramIntent.`package` = "com.instagram.android"

            try {
                startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/example_user/")
                ))
            }
        }
    }

}
