/*
 * Screen that tints the status and navigation bars from a stored theme number, then either hides
 * the ad placeholder text for subscribers or builds an adaptive banner that fills its container
 * and loads it. The subscription flag read in onCreate is kept in adsstatus, and every later use
 * of mAdView in onPause, onResume and onDestroy is gated on it, because the banner is only created
 * when that flag is false. The back image closes the screen.
 */
package com.ValteRix.htmlviewer.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View.GONE
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.ralroren.disableheadphoneenablemic.pref.Constant
import com.ralroren.disableheadphoneenablemic.pref.ThemePref

class HUse : AppCompatActivity() {


    /**
     * True when the subscription flag is set; in that case mAdView is never assigned, so the
     * lifecycle methods check this before touching it.
     */
    var adsstatus = false
    var adstxt: TextView? = null
    /**
     * Assigned only in the non-subscriber branch of onCreate; reading it otherwise would throw
     * because it is lateinit.
     */
    lateinit var mAdView : AdView
    lateinit var adContainerView : FrameLayout
    lateinit var back:ImageView
    override fun onDestroy() {
        super.onDestroy()
        try{
            if(!adsstatus) {
                mAdView.destroy()

            }
        }catch (e:Exception){}

    }

    override fun onPause() {
        try {
            if(!adsstatus) {
                mAdView.pause()

            }
        }catch (e: Exception){}
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try{
            if(!adsstatus) {
                mAdView.resume()

            }
        }catch (e:Exception){}


    }

    /**
     * Converts the container width from pixels to dp for the adaptive size; for example, a 1080 px
     * wide screen at density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Before layout the container reports width 0, which is the case when this is called from
        // onCreate.
        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.huse)

        val context: Context = this
        ThemePref.Init(context)
        // Theme 1 is the default when nothing is stored; values 2 to 4 pick their own colour, and
        // any other value leaves the system bar colours unchanged.
        if (ThemePref.Read(Constant.THEME,1)==1) {
            // Setting the bar colours needs API 21 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme1)
                window.statusBarColor = ContextCompat.getColor(context, R.color.theme1)
            }


        }
        else  if (ThemePref.Read(Constant.THEME,1)==2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme2)
                window.statusBarColor = ContextCompat.getColor(context, R.color.theme2)
            }
        } else  if (ThemePref.Read(Constant.THEME,1)==3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme3)
                window.statusBarColor = ContextCompat.getColor(context, R.color.theme3)
            }
        } else  if (ThemePref.Read(Constant.THEME,1)==4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme4)
                window.statusBarColor = ContextCompat.getColor(context, R.color.theme4)
            }
        }

        adstxt = findViewById<TextView>(R.id.adstxt)
        SubscribePerf.init(context)
        // Written as true by the Subscribe screen once a purchase is acknowledged.
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (adsstatus) {
            adstxt!!.visibility = GONE

        }
        else {


            // The completion callback is empty, so the banner setup below carries on without
            // waiting for initialization.
            MobileAds.initialize(context) {}
            adContainerView = findViewById(R.id.ad_view_container)
            mAdView = AdView(context)
            mAdView.adUnitId = getString(R.string.banner)
            // Clearing the container first leaves the new banner as its only child.
            adContainerView.removeAllViews()
            adContainerView.addView(mAdView)

            val adSize = getAdSize()
            // Set the adaptive ad size on the ad view.
            mAdView.setAdSize(adSize)
            val adRequest = AdRequest.Builder().build()

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest)
            // Only onAdLoaded has any effect: it hides the placeholder text, so that text stays
            // visible if loading fails.
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adstxt!!.visibility = GONE
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                }

                override fun onAdOpened() {
                }

                override fun onAdClicked() {
                }

                override fun onAdClosed() {
                }
            }
        }

        back = findViewById(R.id.back)
        back.setOnClickListener {
            finish()
        }
    }
}
