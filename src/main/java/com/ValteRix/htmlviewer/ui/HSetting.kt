/*
 * Settings screen where the user picks one of four color themes and a language, and sees a banner
 * ad unless SubscribePerf's "status" flag is true. onCreate first tints the status and navigation
 * bars from the stored theme number, then sets up the ad, checks the radio button that matches the
 * stored language and wires the listeners. Picking a theme stores its number, starts HMain and
 * finishes this screen; picking a language only stores the label text. The adsstatus flag, set
 * once in onCreate, decides whether the pause, resume and destroy callbacks touch the ad view.
 */
package com.ValteRix.htmlviewer.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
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
import com.ralroren.disableheadphoneenablemic.pref.LanguagePref
import com.ralroren.disableheadphoneenablemic.pref.ThemePref

class HSetting : AppCompatActivity() {
    lateinit var toolbar: RelativeLayout
    lateinit var back: ImageView
    lateinit var languagegroup: RadioGroup
    lateinit var arabic: RadioButton
    lateinit var german: RadioButton
    lateinit var french: RadioButton
    lateinit var english: RadioButton
    lateinit var theme1: RelativeLayout
    lateinit var theme2: RelativeLayout
    lateinit var theme3: RelativeLayout
    lateinit var theme4: RelativeLayout
    lateinit var hindi:RadioButton
    lateinit var chines:RadioButton
    lateinit var spnish:RadioButton
    lateinit var portuguese:RadioButton
    lateinit var russian:RadioButton
    lateinit var japanese:RadioButton
    lateinit var bengali:RadioButton
    lateinit var adContainerView: FrameLayout
    lateinit var mAdView: AdView
    /**
     * Placeholder text shown in the ad area; it is hidden when the user is subscribed or once a
     * banner has loaded.
     */
    var adstxt: TextView?=null
    /**
     * True when SubscribePerf reports "status" as true. In that case adContainerView and mAdView
     * are never assigned, so every lifecycle method checks this flag before touching mAdView.
     */
    var adsstatus=false
    override fun onDestroy() {
        super.onDestroy()
        // The catch swallows any exception here, including reading mAdView while it is still
        // uninitialized.
        try {
            if (!adsstatus) {
                mAdView.destroy()
            }
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        try {
            // The ad is paused before super.onPause, and only if onCreate created it.
            if (!adsstatus) {
                mAdView.pause()
            }
        } catch (_: Exception) {
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Resumes the banner only on the path where onCreate built it.
            if (!adsstatus) {
                mAdView.resume()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Turns the container's width from pixels into dp for an adaptive anchored banner. For
     * example, 1080 px at density 2.75 gives 392 dp, because toInt drops the fraction.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = adContainerView.width.toFloat()
        // This is called from onCreate, before layout, when the container may still report width
        // 0. In that case the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hsetting)
        ThemePref.Init(this@HSetting)
        // Theme numbers 1 to 4 map to the colors theme1 to theme4, and 1 is used when nothing is
        // stored. Any other stored number leaves the default bar colors. Each branch reads the
        // preference again.
        if (ThemePref.Read(Constant.THEME, 1) == 1) {
            // Both window bar colors can only be set on Lollipop and later, so older devices keep
            // their default bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme1)
                window.statusBarColor = ContextCompat.getColor(this@HSetting, R.color.theme1)

            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme2)
                window.statusBarColor = ContextCompat.getColor(this@HSetting, R.color.theme2)
            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme3)
                window.statusBarColor = ContextCompat.getColor(this@HSetting, R.color.theme3)
            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = this.resources.getColor(R.color.theme4)

                window.statusBarColor = ContextCompat.getColor(this@HSetting, R.color.theme4)
            }

        }
        adstxt=findViewById(R.id.adstxt)
        SubscribePerf.init(this@HSetting)

        // The !! throws if readbool returns null, even though a default of false is passed.
        adsstatus=SubscribePerf.readbool("status",false)!!
        if (adsstatus){
            adstxt!!.visibility= View.GONE
        }
        else{
            // Ad path: the SDK is initialized, then the AdView is created, inserted, sized and
            // loaded. The size must be computed after the container is looked up, because
            // getAdSize reads its width.
            MobileAds.initialize(this@HSetting) {}
            adContainerView = findViewById(R.id.ad_view_container)
            mAdView = AdView(this@HSetting)
            mAdView.adUnitId = getString(R.string.banner)
            // Clears the container so the new AdView is its only child.
            adContainerView.removeAllViews()
            adContainerView.addView(mAdView)
            val adSize = getAdSize()
            mAdView.setAdSize(adSize)
            var adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            // The listener is attached after loadAd. Only onAdLoaded acts, hiding the placeholder;
            // a failed load leaves the placeholder text visible.
            mAdView.adListener=object:AdListener(){
                override fun onAdClicked() {

                }

                override fun onAdClosed() {
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                }

                override fun onAdLoaded() {
                    adstxt!!.visibility= View.GONE
                }

                override fun onAdOpened() {

                }
            }

        }
        back=findViewById(R.id.back)
        // Back starts a new HMain and finishes this screen, instead of only returning to the
        // previous entry on the stack.
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent1= Intent(this@HSetting,HMain::class.java)
                startActivity(intent1)
                finish()
            }
        })
        english=findViewById(R.id.english)
        german=findViewById(R.id.german)
        french=findViewById(R.id.french)
        arabic=findViewById(R.id.arabic)
        hindi=findViewById(R.id.hindi)
        chines=findViewById(R.id.chines)
        spnish=findViewById(R.id.spnish)
        portuguese=findViewById(R.id.portuguese)
        russian=findViewById(R.id.russian)
        japanese=findViewById(R.id.japanese)
        bengali=findViewById(R.id.bengali)
        LanguagePref.Init(this@HSetting)
        // Marks the radio button whose name equals the stored language, defaulting to "English".
        // An unrecognized stored value checks none of them. This runs before the group listener is
        // attached further down, so the initial check does not write the preference back.
        if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("English")) {
            english.isChecked=true

        } else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("German")) {
            german.isChecked=true
        } else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("French")) {
            french.isChecked=true
        } else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Arabic")) {
            arabic.isChecked=true
        }
        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Hindi")) {
            hindi.isChecked=true
        }
        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Chinese")) {
            chines.isChecked=true
        }

        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Spanish")) {
            spnish.isChecked=true
        }
        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Portuguese")) {
            portuguese.isChecked=true
        }
        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Russian")) {
            russian.isChecked=true
        }

        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Japanese")) {
            japanese.isChecked=true
        }

        else if (LanguagePref.Read(Constant.LANGUAGE, "English").equals("Bengali")) {
            bengali.isChecked=true
        }
        LanguagePref.Init(this@HSetting)
        // The checked-change listener persists the new language as soon as the selection changes.
        // It does not restart anything, so only screens that read LanguagePref later see the
        // change.
        languagegroup=findViewById(R.id.languagegroup)
        languagegroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                var selectedid =
                    group!!.checkedRadioButtonId

                // The chosen button is identified by its visible label. If a label does not equal
                // one of the strings below exactly, no branch matches and nothing is written.
                var type = findViewById(selectedid) as RadioButton
                if (type.text.equals("English")) {

                    // Every branch stores the button's label text itself. This is the same string
                    // that the check above compares against on the next visit.
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)

                } else if (type.text.equals("German")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                } else if (type.text.equals("French")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                } else if (type.text.equals("Arabic")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Hindi")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Chinese")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Spanish")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Portuguese")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Russian")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Japanese")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }
                else if (type.text.equals("Bengali")) {
                    LanguagePref.Write(Constant.LANGUAGE, "" + type.text)
                }

            }
        })
        // Each theme tile follows the same pattern: store its number, start HMain, finish this
        // screen.
        ThemePref.Init(this@HSetting)
        theme1=findViewById(R.id.theme1)
        theme2=findViewById(R.id.theme2)
        theme3=findViewById(R.id.theme3)
        theme4=findViewById(R.id.theme4)
        theme1.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The number is written before HMain starts, so the new theme is already stored
                // when the next screen reads it.
                ThemePref.Write(Constant.THEME, 1)
                val intent1= Intent(this@HSetting,HMain::class.java)
                startActivity(intent1)
                finish()
            }

        })
        theme2.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ThemePref.Write(Constant.THEME, 2)
                val intent1= Intent(this@HSetting,HMain::class.java)
                startActivity(intent1)
                finish()
            }

        })
        theme3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ThemePref.Write(Constant.THEME, 3)
                val intent1= Intent(this@HSetting,HMain::class.java)
                startActivity(intent1)
                finish()
            }

        })
        theme4.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ThemePref.Write(Constant.THEME, 4)
                val intent1= Intent(this@HSetting,HMain::class.java)
                startActivity(intent1)
                finish()
            }

        })
    }

    /**
     * The system back press takes the same path as the toolbar back icon, opening HMain and
     * finishing this screen.
     */
    override fun onBackPressed() {
        var intent= Intent(this,HMain::class.java)
        startActivity(intent)
        finish()
    }
}
