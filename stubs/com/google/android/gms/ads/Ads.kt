// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads). Ad services are not rebuilt
// here: this holds only the members the app calls, and it never loads or shows an ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

/** A banner that stays empty: onAdLoaded is never called. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {}
}

/** An interstitial that never loads, so isLoaded stays false. */
class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    val isLoaded = false

    fun loadAd(adRequest: AdRequest) {}

    fun show() {}
}
