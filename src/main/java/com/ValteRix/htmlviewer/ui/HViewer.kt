/*
 * Shows an HTML document as highlighted source in HCodeView, with a WebView preview, a plain-text
 * editor that writes back to the file, a search dialog and display settings kept in ViewerPref.
 * onCreate reads the text from a VIEW intent's URI or from intent extras into data and CODE, and
 * fills the code view. fabTwo works as a two-state toggle: it first opens the editor through
 * LoadHtmlEditTask and htmlEditLoad, and the next tap saves through UpdateHtml. For users without
 * a subscription (adsstatus false), the save and the settings "okay" first set status and call
 * displayInterstitial. That method runs the chosen action after a loaded interstitial is
 * dismissed, or at once when none is loaded. The fields data, CODE, path, saveBoolRes, status and
 * mInterstitialAd carry this state between the click handlers, the ad callbacks and the editor
 * callback.
 */
package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.async.LoadHtmlEditTask
import com.ValteRix.htmlviewer.interface_.OnHtmlEditLoad
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.ValteRix.htmlviewer.utils.HCodeView
import com.ValteRix.htmlviewer.utils.HLanguage
import com.ValteRix.htmlviewer.utils.HTheme
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ralroren.disableheadphoneenablemic.pref.Constant
import com.ralroren.disableheadphoneenablemic.pref.ThemePref
import com.ralroren.disableheadphoneenablemic.pref.ViewerPref

import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException

/**
 * The activity is its own listener: onClick handles the five floating buttons by view id, and the
 * HCodeView and OnHtmlEditLoad callbacks are implemented below.
 */
class HViewer : AppCompatActivity(), HCodeView.OnHighlightListener, View.OnClickListener,
    OnHtmlEditLoad {
    /**
     * Shown as the title, used by UpdateHtml as the file to write, and loaded by the WebView
     * preview. When it is built from a nullable value plus "", a null value becomes the text
     * "null".
     */
    var path = ""
    /**
     * The document text. It is set in onCreate and replaced by UpdateHtml on save, and every
     * settings re-apply copies it back into CODE.
     */
    var data = ""
    /**
     * The text most recently handed to mHCodeView. htmlEditLoad copies it into the editor.
     */
    var CODE = ""

    /**
     * Created by onStartCodeHighlight and dismissed by onFinishCodeHighlight. Each start replaces
     * the reference.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Shared by openMenu and closeMenu so that the four secondary buttons overshoot slightly as
     * they move.
     */
    var interpolator: OvershootInterpolator = OvershootInterpolator()
    /**
     * Offset in pixels at which the hidden secondary buttons sit. openMenu animates them to 0 and
     * closeMenu animates them back to this value.
     */
    var translationY = 100f

    /**
     * A loaded interstitial that is ready to show; null means none is ready. The load callbacks
     * set it, and it is cleared once the ad is shown or fails to show.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Runs the action picked by status ("a1" saves the edit, "a2" re-applies the stored view
     * settings). When an ad is loaded, the action waits for onAdDismissedFullScreenContent.
     * Otherwise a new ad load starts and the action runs right away. Callers set status first,
     * because it is a lateinit property and reading it unset throws.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
            mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Starts loading the next ad as this one closes, so one may be ready for the
                    // next save or settings apply.
                    val adRequest: AdRequest = AdRequest.Builder().build()
                    InterstitialAd.load(
                        this@HViewer, resources.getString(
                            R.string.intrestial
                        ), adRequest, object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                                // Qualified because the callback parameter with the same name
                                // shadows the property.
                                this@HViewer.mInterstitialAd = mInterstitialAd
                            }

                            override fun onAdFailedToLoad(adError: LoadAdError) {
                                // No parameter shadows the name here, so this clears the
                                // activity's property.
                                mInterstitialAd = null
                            }
                        })

                    // Save path: leave edit mode, write the editor text, then show the highlighted
                    // view again.
                    if (status == "a1") {
                        saveBoolRes = false
                        fabTwo.setImageResource(R.drawable.ic_edithtml)
                        try {
                            runOnUiThread {
                                scroll2.visibility = View.GONE
                                mHCodeView.visibility = View.VISIBLE
                                webview.visibility = View.GONE
                                // Must run before edit_text is cleared two lines below, because
                                // UpdateHtml reads its text from edit_text.
                                UpdateHtml()
                                // Clears the editor and its line-number column. htmlEditLoad
                                // refills both the next time editing starts.
                                serial_no2.text = ""
                                edit_text.setText("")
                            }
                        } catch (_Ex: Exception) {
                        }
                    } else {
                        // Settings path: rebuild the code view from data, using the values stored
                        // by the settings dialog.
                        if (status == "a2") {
                            try {
                                // Resets CODE to the last saved text, so the rebuilt view never
                                // shows edits that were not saved.
                                this@HViewer.CODE = data
                                runOnUiThread {
                                    mHCodeView.setOnHighlightListener(this@HViewer)
                                        .setTheme(HTheme.DEFAULT)
                                        .setLanguage(HLanguage.HTML)
                                        .setCode(CODE)

                                    // Stored 0 means off and any other value means on. The default
                                    // is 0, so a missing key turns the option off. For example,
                                    // with no stored prefs the first re-apply turns wrap, zoom and
                                    // line numbers off, even though onCreate turned them on.
                                    if (ViewerPref.Read(Constant.WRAPLINE, 0) == 0) {
                                        mHCodeView.setWrapLine(false)
                                    } else {
                                        mHCodeView.setWrapLine(true)
                                    }

                                    //fontsize
                                    mHCodeView.setFontSize(
                                        ViewerPref.Read(
                                            Constant.SIZE,
                                            14
                                        ).toFloat()
                                    )
                                    //zoom
                                    if (ViewerPref.Read(Constant.ZOOM, 0) == 0) {
                                        mHCodeView.setZoomEnabled(false)
                                    } else {
                                        mHCodeView.setZoomEnabled(true)
                                    }
                                    //line
                                    if (ViewerPref.Read(Constant.SERIALLINE, 0) == 0) {
                                        mHCodeView.setShowLineNumber(false)
                                    } else {
                                        mHCodeView.setShowLineNumber(true)
                                    }
                                    mHCodeView.setStartLineNumber(1)
                                    // The chain ends with apply(), after every setter above has
                                    // been called.
                                    mHCodeView.apply()
                                }
                            } catch (_Ex: Exception) {
                            }
                        }
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show: drop it, so the call below loads another and
                    // runs the pending save or refresh at once.
                    super.onAdFailedToShowFullScreenContent(adError)
                    mInterstitialAd = null
                    displayInterstitial()
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    // Set the ad reference to null so you don't show the ad a second time.
                    mInterstitialAd = null
                }
            })
        } else {
            // No ad is ready, for example when the first save comes before the load from onCreate
            // finishes. The code starts a load for later and does not wait for it: the pending
            // action below runs now.
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, resources.getString(
                    R.string.intrestial
                ), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                        this@HViewer.mInterstitialAd = mInterstitialAd
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }
                })

            // The same two actions as in the dismissal callback. Change both copies together so
            // that users with and without a loaded ad get the same result.
            if (status == "a1") {
                saveBoolRes = false
                fabTwo.setImageResource(R.drawable.ic_edithtml)
                try {
                    runOnUiThread {
                        scroll2.visibility = View.GONE
                        mHCodeView.visibility = View.VISIBLE
                        webview.visibility = View.GONE
                        UpdateHtml()
                        serial_no2.text = ""
                        edit_text.setText("")
                    }
                } catch (_Ex: Exception) {
                }
            } else {
                if (status == "a2") {
                    try {
                        this@HViewer.CODE = data
                        runOnUiThread {
                            mHCodeView.setOnHighlightListener(this@HViewer)
                                .setTheme(HTheme.DEFAULT)
                                .setLanguage(HLanguage.HTML)
                                .setCode(CODE)

                            if (ViewerPref.Read(Constant.WRAPLINE, 0) == 0) {
                                mHCodeView.setWrapLine(false)
                            } else {
                                mHCodeView.setWrapLine(true)
                            }

                            //fontsize
                            mHCodeView.setFontSize(
                                ViewerPref.Read(
                                    Constant.SIZE,
                                    14
                                ).toFloat()
                            )
                            //zoom
                            if (ViewerPref.Read(Constant.ZOOM, 0) == 0) {
                                mHCodeView.setZoomEnabled(false)
                            } else {
                                mHCodeView.setZoomEnabled(true)
                            }
                            //line
                            if (ViewerPref.Read(Constant.SERIALLINE, 0) == 0) {
                                mHCodeView.setShowLineNumber(false)
                            } else {
                                mHCodeView.setShowLineNumber(true)
                            }
                            mHCodeView.setStartLineNumber(1)
                            mHCodeView.apply()
                        }
                    } catch (_Ex: Exception) {
                    }
                }
            }
        }

    }

    //banner ads
    lateinit var mAdView: AdView
    /**
     * Assigned only when adsstatus is false.
     */
    lateinit var adContainerView: FrameLayout
    /**
     * True for subscribers, read from SubscribePerf under "status". When true, no ads are created
     * and fabTwo and the settings "okay" act directly.
     */
    var adsstatus = false
    /**
     * Placeholder text in the ad area. It is hidden for subscribers or once a banner loads.
     */
    var adstxt: TextView? = null

    /**
     * Only users without a subscription ever have a banner. The try also covers the case where the
     * posted block in onCreate has not run yet, because reading an uninitialized lateinit property
     * throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (adsstatus == false) {
                mAdView.destroy()
            }
        } catch (_Exx: Exception) {
        }

    }

    /**
     * Pauses the banner before the activity pauses. The same guard and try apply as in onDestroy.
     */
    override fun onPause() {
        try {
            if (adsstatus == false) {
                mAdView.pause()
            }
        } catch (_Exx: Exception) {
        }
        super.onPause()
    }

    /**
     * Resumes the banner after the activity resumes, with the same guard as onPause.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (adsstatus == false) {
                mAdView.resume()
            }
        } catch (_Exx: Exception) {
        }

    }


    /**
     * Converts the available width from pixels to density-independent units for an anchored
     * adaptive banner. Example: a width of 1080 px at density 2.75 gives 392.7, which toInt
     * truncates to 392.
     */
    private fun getAdSize(): AdSize {
        // Determine the ad width: the container width, or the screen width if it is not laid out yet.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adContainerView.width.toFloat()
        // A width of 0 means the container has not been measured yet.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private var myClipboard: ClipboardManager? = null

    /**
     * The order matters: the layout is set before any findViewById, and ViewerPref.Init runs
     * before the settings paths read it. The document text is read before the code view is given
     * CODE.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hviewer)

        ThemePref.Init(this)
        // Theme values 1 to 4 pick matching bar colors; a missing key counts as 1. Any other value
        // leaves the window's bars unchanged.
        if (ThemePref.Read(Constant.THEME, 1) == 1) {
            // These window bar color setters exist only from API 21 (Lollipop).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme1)
                window.statusBarColor = ContextCompat.getColor(this, R.color.theme1)
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme2)
                window.statusBarColor = ContextCompat.getColor(this, R.color.theme2)
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme3)
                window.statusBarColor = ContextCompat.getColor(this, R.color.theme3)
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme4)
                window.statusBarColor = ContextCompat.getColor(this, R.color.theme4)
            }
        }

        adstxt = findViewById<TextView>(R.id.adstxt)
        SubscribePerf.init(this@HViewer)
        // The !! turns a null from readbool into an exception instead of a silent default.
        adsstatus = SubscribePerf.readbool("status", false)!!
        if (adsstatus == true) {
            //premium user
            adstxt!!.visibility = View.GONE
        } else {
            // The completion callback is empty, so nothing waits for initialization to finish.
            MobileAds.initialize(
                this@HViewer
            ) { }
            adContainerView = findViewById(R.id.ad_view_container)
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post {
                // Built inside the posted block because getAdSize needs the container's laid-out
                // width. The ad unit id and size are set before loadAd.
                mAdView = AdView(this@HViewer)
                mAdView.setAdUnitId(getString(R.string.banner))
                // Removes anything already in the container, so only the banner stays.
                adContainerView.removeAllViews()
                adContainerView.addView(mAdView)
                val adSize = getAdSize()
                mAdView.setAdSize(adSize)

                // Start loading the ad in the background.
                val adRequest = AdRequest.Builder().build()
                mAdView.loadAd(adRequest)
                mAdView.setAdListener(object : AdListener() {
                    override fun onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    override fun onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Code to be executed when an ad request fails.
                    }

                    // The only listener method with a body: it hides the placeholder text once a
                    // banner arrives.
                    override fun onAdLoaded() {
                        // Code to be executed when an ad finishes loading.

                        adstxt!!.visibility = View.GONE

                    }

                    override fun onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }
                })

            }

        }

        // Preloads an interstitial so that one may be ready when displayInterstitial is first
        // called.
        if (adsstatus == false) {
            //inter
            val adRequest: AdRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this, getResources().getString(
                    R.string.intrestial
                ), adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(mInterstitialAd: InterstitialAd) {
                        this@HViewer.mInterstitialAd = mInterstitialAd
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        mInterstitialAd = null
                    }
                })

        }
        // Used only by the paste button in the search dialog.
        myClipboard =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        scroll2 = findViewById(R.id.scroll2)
        serial_no2 = findViewById(R.id.serial_no2)
        edit_text = findViewById(R.id.edit_text)
        webview = findViewById(R.id.webview)
        fabMain = findViewById(R.id.fabMain)
        fabOne = findViewById(R.id.fabOne)
        fabTwo = findViewById(R.id.fabTwo)
        fabThree = findViewById(R.id.fabThree)
        fabFour = findViewById(R.id.fabFour)

        // The secondary buttons start invisible and pushed down by translationY. openMenu animates
        // them into view.
        fabOne.setAlpha(0f)
        fabTwo.setAlpha(0f)
        fabThree.setAlpha(0f)
        fabFour.setAlpha(0f)

        fabOne.setTranslationY(translationY)
        fabTwo.setTranslationY(translationY)
        fabThree.setTranslationY(translationY)
        fabFour.setTranslationY(translationY)

        // Every button routes to this activity's onClick, which picks the action by view id.
        fabMain.setOnClickListener(this)
        fabOne.setOnClickListener(this)
        fabTwo.setOnClickListener(this)
        fabThree.setOnClickListener(this)
        fabFour.setOnClickListener(this)

        mHCodeView = findViewById(R.id.codeView)

        //receive intent
        val action = intent.action
        val type = intent.type

        // A VIEW intent with a MIME type provides a URI. The whole stream is read as UTF-8 text,
        // and use() closes it. The !! operators throw if the URI or the stream is null.
        if (Intent.ACTION_VIEW == action && type != null) {
            uri = intent.data
            path = uri?.getPath() + ""
            data = contentResolver.openInputStream(uri!!)!!.bufferedReader().use { it.readText() }
        } else {
            // Otherwise the text comes from the "data" extra, falling back to HMain.txt. The path
            // comes from the "path" extra.
            data = intent.getStringExtra("data") ?: HMain.txt.toString()
            path = intent.getStringExtra("path")+""
        }


        titleView = findViewById(R.id.title)
        // Shows the path, or URI path, as the screen title.
        titleView.setText(path)
        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // Must run before any ViewerPref.Read, both in the settings dialog and in the re-apply
        // paths.
        ViewerPref.Init(this@HViewer)
        try {
            this@HViewer.CODE = data
            // The first display uses fixed values (wrap, font 14, zoom and line numbers on), not
            // the stored prefs. Stored values only take effect when the settings dialog's okay
            // re-applies them.
            runOnUiThread {
                mHCodeView.setOnHighlightListener(this@HViewer)
                    .setTheme(HTheme.DEFAULT)
                    .setLanguage(HLanguage.HTML)
                    .setCode(CODE)
                    .setWrapLine(true)
                    .setFontSize(14f)
                    .setZoomEnabled(true)
                    .setShowLineNumber(true)
                    .setStartLineNumber(1)
                    .apply()
            }
        } catch (_Ex: Exception) {
        }

        //more
        more = findViewById(R.id.more);
        // Opens the popup with the line-number and theme actions.
        more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                moreMenu(v)
            }
        })


    }


    /**
     * Index into HTheme.ALL for the current highlight theme. It starts at 0 and is advanced by the
     * popup's theme action.
     */
    private var themePos = 0
    /**
     * Shows a modal progress dialog for as long as the code view is highlighting.
     */
    override fun onStartCodeHighlight() {
        mProgressDialog = ProgressDialog.show(this, null, "Carregando...", true)
    }

    /**
     * The null check covers a finish callback that arrives without a matching start.
     */
    override fun onFinishCodeHighlight() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Only logs the new size. It is not saved to ViewerPref.
     */
    override fun onFontSizeChanged(sizeInPx: Int) {

        Log.d("TAG", "font-size: " + sizeInPx + "px")
    }

    /**
     * pos must be a valid index into HTheme.ALL, which the modulo in moreMenu ensures.
     */
    private fun setHighlightTheme(pos: Int) {
        mHCodeView.setTheme(HTheme.ALL[pos]).apply()
    }

    /**
     * Builds the overflow popup from menu_main. Each handler returns true when it handled the item
     * and false to let others handle it.
     */
    fun moreMenu(view: View) {
        val popup = PopupMenu(this, view)
        val inflater: MenuInflater = popup.getMenuInflater()
        inflater.inflate(R.menu.menu_main, popup.getMenu())
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return when (item.itemId) {

                    R.id.show_line_number_action -> {
                        try {
                            // Toggles the current display only. The SERIALLINE pref is not
                            // changed, so the next settings re-apply restores the stored value.
                            mHCodeView.toggleLineNumber()
                        } catch (_Ex: Exception) {
                        }

                        true
                    }
                    R.id.change_theme_action -> {
                        try {
                            // Cycles through the themes and wraps around. Example: if HTheme.ALL
                            // held 3 themes, taps would go 0, 1, 2, 0.
                            themePos = (themePos + 1) % HTheme.ALL.size
                            setHighlightTheme(themePos)
                        } catch (_Ex: Exception) {
                        }

                        true
                    }
                    else -> false
                }
            }
        })
        popup.show()
    }

    /**
     * Flipped by openMenu and closeMenu. fabMain reads it to choose which one to call.
     */
    var isMenuOpen = false
    /**
     * Set to "a1" by the save path or "a2" by the settings okay just before displayInterstitial,
     * which reads it, possibly later from an ad callback.
     */
    lateinit var status: String
    lateinit var fabMain: FloatingActionButton
    lateinit var fabOne: FloatingActionButton
    lateinit var fabTwo: FloatingActionButton
    lateinit var fabThree: FloatingActionButton
    lateinit var fabFour: FloatingActionButton
    lateinit var scroll2: ScrollView
    lateinit var titleView: TextView
    lateinit var more: ImageView
    lateinit var webview: WebView
    lateinit var edit_text: EditText
    lateinit var back: ImageView
    lateinit var mHCodeView: HCodeView
    lateinit var serial_no2: TextView
    /**
     * Set only for VIEW intents.
     */
    var uri: Uri? = null
    /**
     * Takes the editor text as the new document, shows it in the code view, then writes it to
     * File(path). FileWriter replaces any existing content, so append on a fresh writer writes the
     * whole text. A write failure is reported only by a toast.
     */
    fun UpdateHtml() {
        var file = File(path)
        var data = edit_text.getText().toString()
        // The viewer keeps the edit even when it can't be written, so that it isn't lost.
        this.data = data
        CODE = data
        mHCodeView.setCode(CODE).apply()
        try {
            // If path does not name a writable file, the catches below show a toast.
            val filewriter = FileWriter(file)
            filewriter.append(data)
            filewriter.flush()
            filewriter.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Toast.makeText(this, "File not saved: " + e.message, Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "File not saved: " + e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * False while viewing; true while the editor is open and fabTwo shows the save icon. The next
     * fabTwo tap then saves instead of opening the editor.
     */
    var saveBoolRes = false

    /**
     * fabMain toggles the menu, fabOne the preview, fabTwo edit or save, fabThree search, and
     * fabFour settings.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fabMain -> {
                if (isMenuOpen) {
                    closeMenu()
                } else {
                    openMenu()
                }
            }
            R.id.fabOne -> {
                // Switches to the WebView preview. It loads from path, not from data, so it shows
                // what is on disk or at the URL, not unsaved edits.
                if (webview.getVisibility() == View.GONE) {
                    fabOne.setImageResource(R.drawable.ic_code2)
                    scroll2.visibility = View.GONE
                    mHCodeView.visibility = View.GONE
                    webview.visibility = View.VISIBLE
                    val webSettings: WebSettings = webview.getSettings()
                    // JavaScript and file access are enabled for the page. Cross-origin access
                    // from file URLs stays off.
                    webSettings.javaScriptEnabled = true
                    webSettings.allowContentAccess = true
                    webSettings.allowFileAccess = true
                    webSettings.allowFileAccessFromFileURLs = false
                    webSettings.allowUniversalAccessFromFileURLs = false
                    webSettings.setBuiltInZoomControls(true)
                    webview.setWebViewClient(WebViewClient())
                    // http(s) paths load as URLs. Any other path loads as a file URL built from
                    // the absolute path.
                    if (path.startsWith("https://") || path.startsWith("http://")) {
                        webview.loadUrl(path)
                    } else {
                        webview.loadUrl(
                            "file:///" + File(path).getAbsolutePath()
                        )
                    }
                } else {
                    // Back to the highlighted source. The icon changes back so the next tap
                    // reopens the preview.
                    fabOne.setImageResource(R.drawable.ic_web)

                    scroll2.visibility = View.GONE
                    mHCodeView.visibility = View.VISIBLE
                    webview.visibility = View.GONE

                }

            }
            R.id.fabTwo -> {
                // Second tap: save. Users without a subscription go through the interstitial with
                // status "a1", and subscribers save directly through the same steps.
                if (saveBoolRes) {
                    if (adsstatus == false) {
                        status = "a1"
                        displayInterstitial()
                    } else {
                        saveBoolRes = false
                        fabTwo.setImageResource(R.drawable.ic_edithtml)
                        try {
                            runOnUiThread {
                                scroll2.visibility = View.GONE
                                mHCodeView.visibility = View.VISIBLE
                                webview.visibility = View.GONE
                                UpdateHtml();
                                serial_no2.setText("")
                                edit_text.setText("")
                            }
                        } catch (_Ex: Exception) {
                        }
                    }
                } else {
                    // First tap: starts LoadHtmlEditTask with the activity and the code view's
                    // line count. htmlEditLoad is the OnHtmlEditLoad method that opens the editor.
                    val htmlReadTask: LoadHtmlEditTask = LoadHtmlEditTask(
                        this,
                        mHCodeView.getLineCount(),
                        this,
                    )
                    htmlReadTask.execute()
                    // Set straight away, before the task finishes, so the next tap is treated as a
                    // save.
                    saveBoolRes = true
                    fabTwo.setImageResource(R.drawable.ic_save)
                }


            }
            R.id.fabThree -> {
                // Search dialog. A tap outside does not close it, but back and the close icon do.
                val dialog = Dialog(this@HViewer)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val window: Window? = dialog.getWindow()
                window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                dialog.setContentView(R.layout.hsearchdialog)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(true)

                val close = dialog.findViewById<ImageView>(R.id.close)
                val edit = dialog.findViewById<EditText>(R.id.edit)
                val search = dialog.findViewById<RelativeLayout>(R.id.search)
                val paste = dialog.findViewById<RelativeLayout>(R.id.paste)

                close.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
                search.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Passes the typed text to the code view's search, then closes the dialog.
                        mHCodeView.findAllAsync(edit.text.toString())
                        dialog.dismiss()
                    }
                })
                paste.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Returns without changing the field when the clipboard is empty or its
                        // first item has no text.
                        val pasteData = myClipboard?.primaryClip?.getItemAt(0)?.text?.toString() ?: return
                        edit.setText(pasteData)
                    }
                })

                dialog.show()

            }
            R.id.fabFour -> {
                // Settings dialog. Each control saves its pref immediately and updates the code
                // view live. okay then rebuilds the view from all stored prefs.
                val dialog = Dialog(this@HViewer)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val window: Window? = dialog.getWindow()
                window?.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                dialog.setContentView(R.layout.hsettingdialog)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(true)
                //localstore
                ViewerPref.Init(this@HViewer)
                val themelayout = dialog.findViewById<RelativeLayout>(R.id.themelayout)
                val wraplineswitch = dialog.findViewById<Switch>(R.id.wraplineswitch)
                val value = dialog.findViewById<TextView>(R.id.value)
                val lineswitch = dialog.findViewById<Switch>(R.id.lineswitch)
                val zoomswitch = dialog.findViewById<Switch>(R.id.zoomswitch)
                val fontseekbar = dialog.findViewById<SeekBar>(R.id.fontseekbar)

                // Only closes the dialog; no theme is chosen here.
                themelayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()


                    }
                })
                // Overwritten by the size block below, which treats a stored 0 as unset.
                fontseekbar.progress = ViewerPref.Read(Constant.SIZE, 14)
                //wordwrap
                if (ViewerPref.Read(Constant.WRAPLINE, 0) == 0) {
                    wraplineswitch.setChecked(false)
                } else {
                    wraplineswitch.setChecked(true)
                }
                // Writes 1 or 0 to WRAPLINE and applies it at once. The other two switches follow
                // the same pattern.
                wraplineswitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (isChecked) {
                            wraplineswitch.setChecked(true)
                            ViewerPref.Write(Constant.WRAPLINE, 1)
                            mHCodeView.setWrapLine(true)
                        } else {
                            wraplineswitch.setChecked(false)
                            ViewerPref.Write(Constant.WRAPLINE, 0)
                            mHCodeView.setWrapLine(false)
                        }

                    }
                })
                //line
                if (ViewerPref.Read(Constant.SERIALLINE, 0) == 0) {
                    lineswitch.setChecked(false)
                } else {
                    lineswitch.setChecked(true)
                }
                lineswitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (isChecked) {
                            lineswitch.setChecked(true)
                            ViewerPref.Write(Constant.SERIALLINE, 1)
                            mHCodeView.setShowLineNumber(true)
                        } else {
                            lineswitch.setChecked(false)
                            ViewerPref.Write(Constant.SERIALLINE, 0)
                            mHCodeView.setShowLineNumber(false)
                        }

                    }
                })
                //Zoom
                if (ViewerPref.Read(Constant.ZOOM, 0) == 0) {
                    zoomswitch.setChecked(false)
                } else {
                    zoomswitch.setChecked(true)
                }
                zoomswitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                        if (isChecked) {
                            zoomswitch.setChecked(true)
                            ViewerPref.Write(Constant.ZOOM, 1)
                            mHCodeView.setZoomEnabled(true)
                        } else {
                            zoomswitch.setChecked(false)
                            ViewerPref.Write(Constant.ZOOM, 0)
                            mHCodeView.setZoomEnabled(false)
                        }

                    }
                })
                //size
                if (ViewerPref.Read(Constant.SIZE, 0) == 0) {
                    fontseekbar.progress = 14
                } else {
                    fontseekbar.progress = ViewerPref.Read(Constant.SIZE, 0)
                }
                value.text = "" + fontseekbar.progress

                // Every change, by drag or in code, applies the size, stores it and updates the
                // label.
                fontseekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean,
                    ) {

                        fontseekbar.progress = progress
                        mHCodeView.setFontSize(progress.toFloat())
                        ViewerPref.Write(Constant.SIZE, progress)
                        value.text = "" + fontseekbar.progress

                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                    }
                })
                val okay = dialog.findViewById<RelativeLayout>(R.id.okay)
                // Closes the dialog first. Then, with status "a2", it rebuilds the view through
                // the interstitial, or directly for subscribers, using the same steps as
                // displayInterstitial.
                okay.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                        if (adsstatus == false) {
                            status = "a2"
                            this@HViewer.displayInterstitial()
                        } else {
                            try {
                                this@HViewer.CODE = data
                                runOnUiThread {
                                    mHCodeView.setOnHighlightListener(this@HViewer)
                                        .setTheme(HTheme.DEFAULT)
                                        .setLanguage(HLanguage.HTML)
                                        .setCode(CODE)

                                    if (ViewerPref.Read(Constant.WRAPLINE, 0) == 0) {
                                        mHCodeView.setWrapLine(false)
                                    } else {
                                        mHCodeView.setWrapLine(true)
                                    }

                                    //fontsize
                                    mHCodeView.setFontSize(
                                        ViewerPref.Read(
                                            Constant.SIZE,
                                            14
                                        ).toFloat()
                                    )
                                    //zoom
                                    if (ViewerPref.Read(Constant.ZOOM, 0) == 0) {
                                        mHCodeView.setZoomEnabled(false)
                                    } else {
                                        mHCodeView.setZoomEnabled(true)
                                    }
                                    //line
                                    if (ViewerPref.Read(Constant.SERIALLINE, 0) == 0) {
                                        mHCodeView.setShowLineNumber(false)
                                    } else {
                                        mHCodeView.setShowLineNumber(true)
                                    }
                                    mHCodeView.setStartLineNumber(1)
                                    mHCodeView.apply()
                                }
                            } catch (_Ex: Exception) {
                            }
                        }
                    }
                })


                dialog.show()


            }
        }
    }

    /**
     * Rotates the main button 45 degrees and slides the four secondary buttons up and fades them
     * in over 300 ms.
     */
    private fun openMenu() {
        isMenuOpen = !isMenuOpen
        fabMain.animate().setInterpolator(interpolator).rotation(45f)
            .setDuration(300).start()

        fabOne.animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabTwo.animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabThree.animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabFour.animate().translationY(0f).alpha(1f).setInterpolator(interpolator)
            .setDuration(300).start()
    }

    /**
     * Reverses openMenu: the rotation goes back to 0, and the buttons slide down to translationY
     * and fade out.
     */
    private fun closeMenu() {
        isMenuOpen = !isMenuOpen
        fabMain.animate().setInterpolator(interpolator).rotation(0f)
            .setDuration(300).start()

        fabOne.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabTwo.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabThree.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator)
            .setDuration(300).start()

        fabFour.animate().translationY(translationY).alpha(0f).setInterpolator(interpolator)
            .setDuration(300).start()
    }

    /**
     * Required by HCodeView.OnHighlightListener; it has no body.
     */
    override fun onLanguageDetected(language: HLanguage, relevance: Int) {

    }

    override fun onLineClicked(lineNumber: Int, content: String) {

    }

    /**
     * Opens the editor: it hides the code view and the preview, puts the builder's text in the
     * line-number column and CODE in the editor. runOnUiThread lets a background caller use it.
     * The builder is returned unchanged.
     */
    override fun htmlEditLoad(builder: StringBuilder?): StringBuilder? {
        try {
            runOnUiThread {
                scroll2.visibility = View.VISIBLE
                mHCodeView.visibility = View.GONE
                webview.visibility = View.GONE
                serial_no2.setText(builder)
                edit_text.setText(CODE)
            }
        } catch (_Ex: Exception) {
        }
        return builder
    }
}
