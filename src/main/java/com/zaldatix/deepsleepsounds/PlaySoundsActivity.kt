package com.zaldatix.deepsleepsounds

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import java.io.File
import java.util.concurrent.TimeUnit

class PlaySoundsActivity : AppCompatActivity() {

    private var mp: MediaPlayer? = null
    /**
     * Playback position in milliseconds, saved when the sound is paused and sought back to on
     * resume.
     */
    private var pausedPosition = 0
    private var nextButton: Button? = null
    private var backButton: Button? = null
    private var pauseResumeAndResetButton: Button? = null
    private var backgroundChange: RelativeLayout? = null
    /**
     * Index into both tables, kept in 0..9. Values 0..4 play the bundled sounds in
     * deepSleepSounds. Values 5..9 play files from downloadedSoundAndImagePath, which need storage
     * permission. soundsBackgroundImages covers all ten values.
     */
    var soundAndImagesIndex = 0
    private var buttonAnimation: Animation?=null
    private var timer: Button? = null
    private var backButtonCount = 0
    private var whatIsDeepSleepButton: Button? = null
    private var isReviewActivityRemoved = false
    /**
     * Downloaded files are named with the 1-based index, so index 5 maps to sound6.mp3 and
     * image6.jpg.
     */
    private val downloadedSoundAndImagePath =
        File(Environment.getExternalStorageDirectory(), ".DeepSleepData")

    private val deepSleepSounds = intArrayOf(
        R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5
    )

    private val soundsBackgroundImages = intArrayOf(
        R.drawable.image1, R.drawable.image2, R.drawable.image3,
        R.drawable.image4, R.drawable.image5, R.drawable.image6,
        R.drawable.image7, R.drawable.image8, R.drawable.image9,
        R.drawable.image10
    )


    /**
     * Must match the check in onActivityResult, or timer results are ignored.
     */
    private val requestCodeTimePicker = 4

    private lateinit var downloadSoundInstance: DownloadSounds

    private lateinit var interstitialAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_sounds)

        showBannerAd()
        /*
        interstitial advertisement(AD) that is shown when the user leaves this activity
        back to the MainActivity
        */
        interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val interstitialAdRequest = AdRequest.Builder().build()
        interstitialAd.loadAd(interstitialAdRequest)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // finally change the color
            window.statusBarColor = ContextCompat.getColor(this, R.color.SoundActivityStatusBar)
        }

        /*
        Whether the rate screen is skipped when leaving this activity
         */
        RateThisApp.data = getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
        // The key defaults to false, so the rate screen is shown on exit until "keyRate" has been
        // stored as true.
        isReviewActivityRemoved = RateThisApp.data?.getBoolean("keyRate", false)!!

        buttonAnimation = AnimationUtils.loadAnimation(this,R.anim.buttons_animation)
        timer = findViewById(R.id.TimerButton)

        downloadSoundInstance = DownloadSounds(this)

        beginningSoundAndBackground()
        controlButtons()
        setTimer()
        whatIsDeepSleepButton()
        setDownloadSoundButtonListener()

    }


    private fun showBannerAd() {
        try{
            val adView = findViewById<AdView>(R.id.BannerAd_Play)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // The banner stays hidden until onAdLoaded fires. A failed load leaves it hidden.
            adView.visibility = View.GONE
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adView.visibility = View.VISIBLE
                }
            }
        }catch (e:Exception){}
    }

    private fun setDownloadSoundButtonListener() {
        val downloadButton = findViewById<ImageView>(R.id.DownloadID)
        downloadButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isNetworkAvailable()) {
                    // Both flags are cleared before each request, so neither carries over from an
                    // earlier download.
                    this@PlaySoundsActivity.downloadSoundInstance.isImageDownloaded = false
                    this@PlaySoundsActivity.downloadSoundInstance.isSoundDownloaded = false
                    // The download uses the same 1-based number as the file names: index 5
                    // requests sound 6.
                    val soundIndex: Int = soundAndImagesIndex + 1
                    val downloadTextview = findViewById<TextView>(R.id.DownloadingPercentageID)
                    this@PlaySoundsActivity.downloadSoundInstance.getSound(
                        soundIndex,
                        downloadTextview
                    )
                } else {
                    Toast.makeText(
                        applicationContext, "Network error make sure you have an active internet connection",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })
    }

    /**
     * Pass true when moving forward and false when moving back. This chooses where a permission
     * denial lands.
     */
    private fun checkPermissions(isMovingForward: Boolean) {
        // check permission for read and write external storage
        // check device version first for if it's marshmallow or above then request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The popup appears only when neither permission is held. If either one is granted,
            // the files are checked directly.
            if (ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission not granted
                val permissionPopup = findViewById<LinearLayout>(R.id.PermissionPopupID)
                permissionPopup.visibility = View.VISIBLE
                val permissionAllowButton = findViewById<Button>(R.id.AllowButtonID)
                // setOnClickListener replaces any earlier listener, so repeated calls never stack
                // handlers. The latest isMovingForward is the value that is used.
                permissionAllowButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ActivityCompat.requestPermissions(
                            this@PlaySoundsActivity, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 456
                        )
                        val permissionPopup = findViewById<LinearLayout>(R.id.PermissionPopupID)
                        permissionPopup.visibility = View.GONE
                    }
                })
                val permissionDenyButton = findViewById<Button>(R.id.DenyButtonID)
                permissionDenyButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val permissionPopup = findViewById<LinearLayout>(R.id.PermissionPopupID)
                        permissionPopup.visibility = View.GONE

                        // A denial keeps the user on bundled sounds in the direction of travel.
                        // Moving forward wraps to the first bundled sound (0), and moving back
                        // lands on the last one (4).
                        if (isMovingForward){
                            soundAndImagesIndex=0
                        }else{
                            soundAndImagesIndex=4
                        }

                        changeImageAndSound()
                    }
                })
            } else {
                // Permission granted, play the downloaded files or offer the download
                checkIfDownloadedFilesExists(soundAndImagesIndex)
            }
        } else {
            // below marshmallow the storage permissions are granted at install time
            checkIfDownloadedFilesExists(soundAndImagesIndex)
        }
    }

    fun checkIfDownloadedFilesExists(soundAndImageIndex : Int){
        // Converts to the 1-based file number: index 7 looks for sound8.mp3 and image8.jpg. Both
        // files must exist, or the download button is offered instead of playback.
        val fileNumber = soundAndImageIndex+1

        val sound =  File(downloadedSoundAndImagePath,"sound$fileNumber.mp3")
        val image =  File(downloadedSoundAndImagePath,"image$fileNumber.jpg")

        if (sound.exists() && image.exists()){
            val downloadButton = findViewById<ImageView>(R.id.DownloadID)
            downloadButton.visibility = View.GONE
            changeDownloadedSounds()
        }else{
            val downloadButton = findViewById<ImageView>(R.id.DownloadID)
            downloadButton.visibility = View.VISIBLE
            val backGround = findViewById<RelativeLayout>(R.id.Sounds_Backgrounds)
            backGround.setBackgroundResource(soundsBackgroundImages[soundAndImagesIndex])
            // No player is started in this branch, so the button shows the resume icon until the
            // files are downloaded.
            pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_button)
        }
    }

    private fun changeDownloadedSounds() {
        try {
            val fileNumber = soundAndImagesIndex+1

            val imagePath = File( downloadedSoundAndImagePath.toString()+"/image$fileNumber.jpg")
            val bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath())
            val drawableBackground = BitmapDrawable(resources,bitmap)
            val background = findViewById<RelativeLayout>(R.id.Sounds_Backgrounds)
            background.background = drawableBackground
            mp = MediaPlayer.create(this,Uri.
                parse(downloadedSoundAndImagePath.toString()+"/sound$fileNumber.mp3"))
            // MediaPlayer.create returns null when the file cannot be played, and the !! then
            // throws into the catch, which offers the download again. A freshly created player is
            // not yet playing, so the pause icon is set before start.
            if (!mp!!.isPlaying) {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button)}
            mp!!.start()
            mp!!.isLooping = true
        } catch (e: java.lang.Exception) {
            findViewById<ImageView>(R.id.DownloadID).visibility = View.VISIBLE
            pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_button)
            e.printStackTrace()
            Toast.makeText(this.applicationContext, "" + e, Toast.LENGTH_SHORT).show()
        }
    }

    fun showProgressBar() {
        try {
            val progress = findViewById<ProgressBar>(R.id.progressbar)
            progress.visibility = View.VISIBLE

            val downloadTextview = findViewById<TextView>(R.id.DownloadingPercentageID)
            downloadTextview.visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar).bringToFront()
            findViewById<TextView>(R.id.DownloadingPercentageID).bringToFront()
            val downloadButton = findViewById<ImageView>(R.id.DownloadID)
            downloadButton.visibility = View.GONE
            // Navigation and the timer are locked while a download runs. This keeps
            // soundAndImagesIndex on the slot being downloaded.
            backButton!!.isEnabled = false
            nextButton!!.isEnabled = false
            timer!!.isEnabled = false
            val redirectToInfoButton = findViewById<Button>(R.id.HowToDoButton)
            redirectToInfoButton.isEnabled = false
            pauseResumeAndResetButton!!.isEnabled = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideProgressBar() {
        try {
            val progress = findViewById<ProgressBar>(R.id.progressbar)
            progress.visibility = View.GONE

            val downloadTextview = findViewById<TextView>(R.id.DownloadingPercentageID)
            downloadTextview.visibility = View.GONE
            findViewById<ProgressBar>(R.id.progressbar).bringToFront()
            findViewById<TextView>(R.id.DownloadingPercentageID).bringToFront()
            // Re-enables every control that showProgressBar disabled. The two lists must stay in
            // step.
            backButton!!.isEnabled = true
            nextButton!!.isEnabled = true
            timer!!.isEnabled = true
            val redirectToInfoButton = findViewById<Button>(R.id.HowToDoButton)
            redirectToInfoButton.isEnabled = true
            pauseResumeAndResetButton!!.isEnabled = true
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }



    /*
     * Method to play the first sound and first activity_play_sounds_background when the user opens sounds activity
     */
    private fun beginningSoundAndBackground() {
        try {
            backgroundChange = findViewById(R.id.Sounds_Backgrounds)
            // image1 and sound1 match index 0, the starting value of soundAndImagesIndex.
            if (backgroundChange != null) backgroundChange!!.setBackgroundResource(R.drawable.image1)
            mp = MediaPlayer.create(this, R.raw.sound1)
            if (mp != null) {
                mp!!.start()
                mp!!.isLooping = true

            }
        } catch (e: Exception) {
        }

    }

    /*
     *  Method to bind buttons from the XML layout and setting them into variables to perform an operation when clicking each button.
     *  also when clicking each button it start animation file from res-->Anim folder-->anim file to perform a specific animation to that button
     */
    private fun controlButtons() {
        nextButton = findViewById(R.id.Next_Button)
        nextButton!!.setOnClickListener {
            nextButton!!.startAnimation(buttonAnimation)
            playNextSound()
        }
        backButton = findViewById(R.id.Back_Button)
        backButton!!.setOnClickListener {
            backButton!!.startAnimation(buttonAnimation)
            playPreviousSound()
        }
        pauseResumeAndResetButton = findViewById(R.id.Pause_And_Reset_Button)
        pauseResumeAndResetButton!!.setOnClickListener {
            pauseResumeAndResetButton!!.startAnimation(buttonAnimation)
            pauseAndResumeSound()
        }

    }

    /*
     * Method to play the next sound when the user clicks on next button
     */
    private fun playNextSound() {
        soundAndImagesIndex++
        if (soundAndImagesIndex == 10) soundAndImagesIndex = 0
        if (mp != null) {
            try {
                // The old player is released before a new one is created, so two sounds never play
                // at once.
                mp!!.reset() // make the media player like a new one then release
                mp!!.release()
                mp = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Slots 5..9 are read from external storage, so permission is checked before anything is
        // played.
        if (soundAndImagesIndex >= 5){
            checkPermissions(true)
        }else{
            val downloadButton = findViewById<ImageView>(R.id.DownloadID)
            // Hides a download button left visible by a downloaded slot when returning to a
            // bundled sound.
            if(downloadButton.visibility == View.VISIBLE){
                downloadButton.visibility = View.GONE
            }

            changeImageAndSound()
        }
    }

    /*
     * Method to play the previous sound when the user clicks on back button
     */
    private fun playPreviousSound() {
        soundAndImagesIndex--
        if (soundAndImagesIndex == -1) soundAndImagesIndex = 9
        if (mp != null) {
            try {
                mp!!.reset() // make the media player like a new one then release
                mp!!.release()
                mp = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (soundAndImagesIndex >=5){
            checkPermissions(false)
        }else{
            val downloadButton = findViewById<ImageView>(R.id.DownloadID)
            if(downloadButton.visibility == View.VISIBLE){
                downloadButton.visibility = View.GONE
            }

            changeImageAndSound()
        }

    }

    private fun changeImageAndSound() {
        try {
            // create returns null if the resource cannot be opened. The resulting exception is
            // caught and shown as a toast.
            mp = MediaPlayer.create(this, deepSleepSounds[soundAndImagesIndex])
            backgroundChange!!.setBackgroundResource(soundsBackgroundImages[soundAndImagesIndex])
            if (!mp!!.isPlaying) {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button)}
            mp!!.start()
            mp!!.isLooping = true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this.applicationContext, "" + e, Toast.LENGTH_SHORT).show()
        }
    }

    /*
     * Method to pause and Resume the currently playing sound,
     * if the user clicks on pause button the sound will pause and the button icon will change
     * to resume button, and if he clicks on the resume button the sound will resume and& the button icon will change to pause button
     */
    private fun pauseAndResumeSound() {
        try {
            // A null player throws here and is swallowed, so the button does nothing.
            if (!mp!!.isPlaying) {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.pause_button)
                mp!!.seekTo(pausedPosition) //go to the time that was passed from pause
                mp!!.start()
                mp!!.isLooping = true
            } else {
                pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_button)
                mp!!.pause()
                pausedPosition = mp!!.currentPosition //store the time where to stop the song
            }
        } catch (e: Exception) {

        }

    }

    private fun setTimer() {
        timer!!.setOnClickListener {
            val timePickerIntent = Intent(this@PlaySoundsActivity, TimePickerActivity::class.java)
            startActivityForResult(timePickerIntent, requestCodeTimePicker)
            overridePendingTransition(R.anim.bottom_to_top1, R.anim.bottom_to_top2)
        }
    }

    /*
     * Method to convert Hour, Minute, Second to millisecond
     */
    private fun convertTimeToMillisecondsForCDT(hh: Int, mm: Int, ss: Int) {
        val timeToMilliseconds : Long
        // Starting with a Long literal makes the sum a Long. For example, 1 h 30 m 15 s gives
        // 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms.
        timeToMilliseconds = hh * 3600000L + mm * 60000 + ss * 1000
        // A zero total cancels any running timer and restores the button label. Missing extras
        // also arrive as 0.
        if (timeToMilliseconds > 0) {
            // The previous timer is cancelled first, so only one countdown ticks at a time.
            if (cdtTimer != null) cdtTimer!!.cancel()
            countDownTimer(timeToMilliseconds) //count the time from the timer
        } else {
            if (cdtTimer != null) cdtTimer!!.cancel()
            removeTimerTextOnCancel() //because the user might cancel the dialog, the text of timer button must change to it's origin
        }
    }

    private var cdtTimer: CountDownTimer? = null

    private fun countDownTimer(time: Long) {

        // Ticks once per second to refresh the remaining time on the button.
        cdtTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(leftTimeInMilliseconds: Long) {
                countDownInTextView(leftTimeInMilliseconds)
            }

            override fun onFinish() {
                removeTimerTextOnCancel()
                try {
                    pauseResumeAndResetButton!!.setBackgroundResource(R.drawable.resume_button)
                    if (mp!!.isPlaying) {
                        mp!!.pause()
                    }
                    // Saves the position so that a later resume continues from where the timer
                    // stopped the sound.
                    pausedPosition = mp!!.currentPosition
                } catch (e: Exception) {

                }

            }
        }.start()
    }

    /*
     * Method to show the remaining time of the timer
     * the remaining time is in hour:minute:seconds which you can see in the timer text button
     * at the right bottom corner.
     */
    private fun countDownInTextView(ms: Long) {
        try {
            val timeInHours = TimeUnit.MILLISECONDS.toHours(ms)
            // Minutes and seconds are taken modulo an hour and a minute. For example, 3,725,000 ms
            // gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as "01:02:05".
            val timeInMinutes = TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1)
            val timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1)
            // Under an hour, only MM:SS is shown, in larger text. The three-part form uses a
            // smaller size to fit the button.
            if (timeInHours == 0L) {
                timer!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                timer!!.text = String.format("%02d:%02d", timeInMinutes, timeInSeconds)
            } else {
                timer!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f)
                timer!!.text = String.format("%02d:%02d:%02d", timeInHours, timeInMinutes, timeInSeconds)
            }
        } catch (e: Exception) {

        }

    }

    private fun removeTimerTextOnCancel() {
        // Restores the label's original size and text.
        timer!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        timer!!.text = getString(R.string.timerBtn)
    }



    /*
     * Method when a user click on the redirect button he will be sent to another Activity with information about sleep
    */
    private fun whatIsDeepSleepButton() {
        whatIsDeepSleepButton = findViewById(R.id.HowToDoButton)
        whatIsDeepSleepButton!!.setOnClickListener {
            whatIsDeepSleepButton!!.startAnimation(buttonAnimation)
            startActivity(Intent(this@PlaySoundsActivity, WhatIsDeepSleepActivity::class.java))
            overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
        }
    }


    // Get the result from the timePickerActivity to start or cancel the timer.
    //compare the request Code that is the same as the request Code in Setting timer with the result code ok(from timePickerActivity)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the time picker changes the timer. Any other result leaves a
        // running countdown untouched.
        if (requestCode == requestCodeTimePicker && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                convertTimeToMillisecondsForCDT(
                    data.getIntExtra("HourTime", 0),
                    data.getIntExtra("MinuteTime", 0),
                    data.getIntExtra("SecondTime", 0)
                )// get the data from timerPickerActivity then send it to method convertTimeToMillisecondsForCDT and pass First parameter is Hour,second is Minute,Third is Second

            }
        }
    }

    /*
     * In Class AppCompatActivity there's onBackPressed() method and we can override it
     * to create custom functionalities for button back pressed that is in down the screen of mobile
     */
    override fun onBackPressed() {
        /*
        the button back will require a double tap to exit the activity
         */
        if (backButtonCount >= 1) {
            if (mp != null)
                mp!!.release()
            // Resets the index so that a later visit starts again at the first sound.
            soundAndImagesIndex = 0
            // Exit goes straight to MainActivity only once the rate screen is marked as removed.
            // Otherwise RateThisApp is opened.
            if(isReviewActivityRemoved){
                startActivity(Intent(this@PlaySoundsActivity, MainActivity::class.java))
                // The interstitial is shown only if it finished loading. Otherwise the activity is
                // left without an ad.
                if (interstitialAd.isLoaded) {
                   interstitialAd.show()
                }
                finish()
                overridePendingTransition(R.anim.activitys_alpha_1, R.anim.activitys_alpha_2)
            }else{
                startActivity(Intent(this@PlaySoundsActivity, RateThisApp::class.java))
            }

        } else {
            if (mp != null) {
                // pauseAndResumeSound toggles playback, so the isPlaying guard makes the first
                // press only pause.
                if (mp!!.isPlaying)
                    pauseAndResumeSound()

            }
            Toast.makeText(this, R.string.Exit_Text, Toast.LENGTH_SHORT).show()
            // The second press within the 2-second window below exits.
            backButtonCount++
        }
        // reset the double tap count after a delay
        Handler().postDelayed(Runnable { backButtonCount = 0 }, 2000)
    }


    override fun onDestroy() {
        // The countdown and the sound end with the screen.
        if (cdtTimer != null) cdtTimer!!.cancel()
        if (mp != null) mp!!.release()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 456){
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the requested
            // order.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                Toast.makeText(
                    applicationContext,
                    "Permissions granted",
                    Toast.LENGTH_LONG
                ).show()
                checkIfDownloadedFilesExists(soundAndImagesIndex)
            }else{

                Toast.makeText(
                    applicationContext,
                    "Permissions denied to download online sounds please allow the permissions",
                    Toast.LENGTH_LONG
                ).show()
                // On denial, playback falls back to the first bundled sound.
                soundAndImagesIndex=0
                changeImageAndSound()
            }
        }
    }


}
