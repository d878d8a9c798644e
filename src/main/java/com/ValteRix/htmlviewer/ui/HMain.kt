/*
 * Main screen of the viewer. It shows a list of file paths, lets the user open a local file
 * through a file chooser or type an address into a dialog, and starts HViewer with the loaded
 * text. onCreate reads the boolean stored under "status" through SubscribePerf, and this decides
 * whether a banner and interstitial ads are set up. When ads are on, each floating button records
 * its action in status, and displayInterstitial then runs that action after showing an ad, or at
 * once if no ad is ready. LoadFile and LoadHtmlFile receive this activity as their listener, and
 * onfileLoad and onhtmlLoad move back to the UI thread to fill the list or open the viewer.
 */
package com.ValteRix.htmlviewer.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.async.LoadFile
import com.ValteRix.htmlviewer.async.LoadHtmlFile
import com.ValteRix.htmlviewer.interface_.OnFileLoad
import com.ValteRix.htmlviewer.interface_.OnHtmlLoad
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.airbnb.lottie.LottieAnimationView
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
import com.obsez.android.lib.filechooser.ChooserDialog
import com.ralroren.disableheadphoneenablemic.pref.Constant
import com.ralroren.disableheadphoneenablemic.pref.ThemePref
import com.ralroren.wirelessmicvideoaudiorecorder.databind.HFileAdapter

import java.io.File
import java.util.ArrayList

/**
 * Implements OnFileLoad and OnHtmlLoad so it can pass itself to both loaders, and
 * View.OnClickListener so one onClick serves all three floating buttons.
 */
class HMain : AppCompatActivity(), OnFileLoad, View.OnClickListener, OnHtmlLoad {

    /**
     * True while fabOne and fabTwo are shown. openMenu and closeMenu each flip it, and a tap on
     * fabMain picks one of them based on this value.
     */
    var isMenuOpen = false
    /**
     * Offset in pixels that hides the secondary buttons below fabMain. onCreate applies it,
     * closeMenu restores it and openMenu animates it to 0.
     */
    var translationY = 100f
    /**
     * One interpolator shared by all six menu animations, so every button overshoots slightly
     * before it settles.
     */
    var interpolator = OvershootInterpolator()
    /**
     * Pending action read by displayInterstitial: "a1" opens the file chooser and "a2" opens the
     * address dialog. It is lateinit and only onClick sets it, so displayInterstitial must not run
     * before a button has set it.
     */
    lateinit var status:String
    /**
     * Null means no interstitial is ready. The load callbacks set it, and it is cleared as soon as
     * an ad is shown, or fails to show, so the same ad is not shown again.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Set in onCreate from the clipboard system service.
     */
    var myClipboard: ClipboardManager? = null
    lateinit var menu: ImageView
    lateinit var more: ImageView
    lateinit var filerecycler:RecyclerView
    lateinit var loading:LottieAnimationView
    lateinit var loadingtxt:TextView
    /**
     * Paths from the most recent load. onfileLoad replaces this list, and deleteFile indexes it by
     * position, so positions match only while the adapter holds this same list.
     */
    var filelistArrayList:ArrayList<String> =ArrayList()
    /**
     * True when the "status" flag is set. In that case no ad view is created and both buttons act
     * without ads.
     */
    var adsstatus:Boolean=false
    /**
     * Created only in onCreate's ad branch, so each use is guarded by !adsstatus.
     */
    lateinit var mAdView: AdView
    lateinit var adsfree:ImageView
    lateinit var fileAdapter: HFileAdapter
    /**
     * Placeholder text in the banner area. It is hidden once a banner loads, or from the start
     * when ads are off.
     */
    var adstxt: TextView?=null
    lateinit var fabMain: FloatingActionButton
    lateinit var fabOne: FloatingActionButton
    lateinit var fabTwo: FloatingActionButton

    /**
     * Exit dialog, built once in onCreate and shown by onBackPressed.
     */
    lateinit var  share_dialog: Dialog
    /**
     * Holds the banner. Its width sets the adaptive ad size.
     */
    lateinit var adContainerView: FrameLayout

    /**
     * If an ad is ready, it is shown and the chosen action waits until the ad is dismissed or
     * fails to show. If not, a new load starts for a later call and the action runs at once, so
     * the user never waits for an ad to load.
     */
    fun displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(this)
            mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    val adRequest = AdRequest.Builder().build()
                    // Loads the next interstitial as soon as this one closes; the result goes to
                    // InterstitialLoadCallback.
                    InterstitialAd.load(
                        this@HMain,
                        resources.getString(R.string.intrestial),
                        adRequest,
                        InterstitialLoadCallback(this@HMain))


                    // These are the same two actions as the no-ad path below. Here the chooser
                    // result goes to ChooserPathResult instead of an inline listener. Any other
                    // status value does nothing.
                    if(status == "a1")
                    {

                        // The filter limits the chooser to files with these extensions, and
                        // browsing starts at the external storage root.
                        ChooserDialog(this@HMain)
                            .withFilter(
                                false,
                                false,
                                "html",
                                "xhtml",
                                "xml",
                                "css",
                                "js"
                            )

                            .withStartFile(Environment.getExternalStorageDirectory().toString() + "/")
                            .withResources(
                                R.string.app_name,
                                R.string.title_choose,
                                R.string.dialog_cancel
                            )
                            .withChosenListener(ChooserPathResult(this@HMain))
                            .build()
                            .show()

                    } else if(status == "a2")
                    {
                        // Builds the address dialog from hloadurldialog with a transparent window
                        // background, so only the layout's own shape shows. A touch outside does
                        // not close it, but the back key does.
                        val dialog = Dialog(this@HMain)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        val window = dialog.window
                        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.setContentView(R.layout.hloadurldialog)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.setCancelable(true)


                        val close = dialog.findViewById<ImageView>(R.id.close)
                        val edit = dialog.findViewById<EditText>(R.id.edit)
                        val view = dialog.findViewById<RelativeLayout>(R.id.view)
                        val pastelayout = dialog.findViewById<RelativeLayout>(R.id.paste)


                        // Each listener receives the dialog or field it acts on. This code keeps
                        // no other reference to the dialog once it is shown.
                        close.setOnClickListener(DismissDialogClickListener(dialog))
                        view.setOnClickListener(UrlLoadClickListener(edit,this@HMain,dialog))
                        pastelayout.setOnClickListener(ClipboardPasteClickListener(this@HMain,edit))

                        dialog.show()
                    }

                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    // The ad can't be used again: drop it, so the call below loads another and
                    // runs the action at once.
                    mInterstitialAd = null
                    displayInterstitial()
                }

                // From here on, only a fresh load can set mInterstitialAd again; the first such
                // load starts in onAdDismissedFullScreenContent.
                override fun onAdShowedFullScreenContent() {
                    mInterstitialAd = null
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                }
            })
        } else {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this,resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // A failed load leaves no ad, so the next call takes this branch again and
                    // retries the load.
                    mInterstitialAd = null
                }
            })
            if(status =="a1")
            {
                ChooserDialog(this@HMain)
                    .withFilter(
                        false,
                        false,
                        "html",
                        "xhtml",
                        "xml",
                        "css",
                        "js"
                    )

                    .withStartFile(Environment.getExternalStorageDirectory().toString() + "/")
                    .withResources(
                        R.string.app_name,
                        R.string.title_choose,
                        R.string.dialog_cancel
                    )
                    .withChosenListener(object : ChooserDialog.Result {
                        override fun onChoosePath(path: String?, pathFile: File) {

                            // The absolute path of the chosen file goes to extractText, which
                            // passes it to LoadHtmlFile with this activity as the listener.
                            extractText(pathFile.absolutePath)
                        }
                    })
                    .build()
                    .show()
            }else if(status =="a2")
            {
                // Same address dialog as in the dismissed-ad branch and in onClick. All three
                // copies must be changed together.
                val dialog = Dialog(this@HMain)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val window = dialog.window
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.hloadurldialog)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(true)


                val close = dialog.findViewById<ImageView>(R.id.close)
                val edit = dialog.findViewById<EditText>(R.id.edit)
                val view = dialog.findViewById<RelativeLayout>(R.id.view)
                val pastelayout = dialog.findViewById<RelativeLayout>(R.id.paste)


                close.setOnClickListener(DismissDialogClickListener(dialog))
                view.setOnClickListener(UrlLoadClickListener(edit,this@HMain,dialog))
                pastelayout.setOnClickListener(ClipboardPasteClickListener(this@HMain,edit))


                dialog.show()
            }
        }
    }

    /**
     * Destroys the banner only when one was created. The catch ignores any failure, such as
     * mAdView never having been set.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (!adsstatus) mAdView.destroy()
        }   catch (e:Exception)  {

        }

    }
    /**
     * Pauses the banner before the activity itself pauses. onResume uses the mirror order and
     * resumes it after super.onResume.
     */
    override fun onPause() {
        try {
            if (!adsstatus) mAdView.pause()
        }   catch (e:Exception)  {

        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        try {
            if (!adsstatus) mAdView.resume()
        } catch (e:Exception) {

        }

    }
    /**
     * Converts the container width from pixels to dp for the adaptive banner. In onCreate the
     * container is usually not laid out yet, so its width is 0 and the full screen width is used
     * instead.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adContainerView.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Example: a width of 1080 pixels at density 2.75 gives 392.7, which toInt truncates to
        // 392 dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth
        )
    }

    /**
     * Order matters here. The layout must be set before Ui() and the findViewById calls, the
     * "status" flag must be read before any ad setup, and share_dialog must exist before
     * onBackPressed can run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hmain)
        myClipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        ThemePref.Init(this)
        // Theme values 1 to 4 color the status and navigation bars with the matching theme color.
        // 1 is also the default when nothing is stored, and any other value leaves the bars
        // unchanged. Each branch reads the preference again.
        if (ThemePref.Read(Constant.THEME, 1) == 1) {
            // Setting both bar colors needs API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(resources.getColor(R.color.theme1))
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme1))
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(resources.getColor(R.color.theme2))
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme2))
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(resources.getColor(R.color.theme3))
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme3))
            }
        } else if (ThemePref.Read(Constant.THEME, 1) == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setNavigationBarColor(resources.getColor(R.color.theme4))
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme4))
            }
        }
        Ui()
        adstxt =findViewById<TextView>(R.id.adstxt)
        SubscribePerf.init(this)
        // Read only here, so a change made in Subscribe applies the next time this activity is
        // created, not when it resumes.
        adsstatus = SubscribePerf.readbool("status", false)!!

        if(adsstatus) {

            adstxt?.visibility = View.GONE
        } else {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this) {}
            // The AdView is built in code and placed as the container's only child. removeAllViews
            // clears any earlier child first.
            adContainerView = findViewById(R.id.ad_view_container)

            mAdView = AdView(this)
            mAdView.adUnitId =getString(R.string.banner)
            adContainerView.removeAllViews()
            adContainerView.addView(mAdView)

            // Computed after the view is added, from the container's current width. See getAdSize
            // for the fallback to screen width.
            val adSize = getAdSize()
            // Set the adaptive ad's size
            mAdView.setAdSize(adSize)



            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

            // Only onAdLoaded does anything: it hides the placeholder. The other callbacks are
            // empty, so a banner that fails to load leaves adstxt visible.
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adstxt?.visibility = View.GONE
                }
                override fun onAdFailedToLoad(adError : LoadAdError) {

                }
                override fun onAdOpened() {

                }
                override fun onAdClicked() {

                }
                override fun onAdClosed() {

                }
            }
        }

        // Preloads the first interstitial so the first button tap can already show one. The result
        // lands in mInterstitialAd asynchronously.
        if (!adsstatus) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this,resources.getString(R.string.intrestial), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                    mInterstitialAd = null
                }
            })
        }

        loading=findViewById(R.id.loading)
        loadingtxt=findViewById(R.id.loadingtxt)
        filerecycler=findViewById(R.id.filerecycler)
        try {
         // Starts the file scan with this activity as the OnFileLoad listener. Any exception
         // thrown while starting is ignored, and the screen stays as laid out.
         LoadFile(this,this).execute()
        } catch (ignored: Exception) {

        }


        adsfree=findViewById(R.id.adsfree)
        // Opens Subscribe. adsstatus is not read again when this activity comes back into view.
        adsfree.setOnClickListener{
            val i = Intent(this, Subscribe::class.java)
            startActivity(i)
        }
        fabMain = findViewById(R.id.fabMain)
        fabOne = findViewById(R.id.fabOne)
        fabTwo = findViewById(R.id.fabTwo)


        // Hide the secondary buttons below the main one until the menu opens
        fabOne.alpha = 0f
        fabTwo.alpha = 0f
        fabOne.translationY = translationY
        fabTwo.translationY = translationY



      // All three buttons share onClick, which tells them apart by view id.
      fabMain.setOnClickListener(this)
        fabOne.setOnClickListener(this)
        fabTwo.setOnClickListener(this)



        // Exit dialog, built once and reused. Each app entry opens a store page through a market
        // URI, and rate us opens this app's own page. The last button dismisses the dialog and
        // finishes the activity, which is the way out after a back press.
        share_dialog = Dialog(this)
        share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        share_dialog.setCancelable(true)
        share_dialog.setContentView(R.layout.dlg_exit1)
        val app1 = share_dialog.findViewById<RelativeLayout>(R.id.app1)
        app1.setOnClickListener {
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplestudio.bluetoothmicvoicerecorder"))
            startActivity(intent2)
        }
        val app2 = share_dialog.findViewById<RelativeLayout>(R.id.app2)
        app2.setOnClickListener {
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplestudio.noisedetector_soundmeter"))
            startActivity(intent2)
        }
        val app3 = share_dialog.findViewById<RelativeLayout>(R.id.app3)
        app3.setOnClickListener {
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplestudio.digitalsignaturemaker"))
            startActivity(intent2)
        }
        val app4 = share_dialog.findViewById<RelativeLayout>(R.id.app4)
        app4.setOnClickListener {
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.examplestudio.texttopngjpeg"))
            startActivity(intent2)
        }


        val rateus = share_dialog.findViewById<LinearLayout>(R.id.rateus)
        rateus.setOnClickListener {
            val intent3 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
            startActivity(intent3)
        }
        val nothnks = share_dialog.findViewById<LinearLayout>(R.id.nothnks)
        nothnks.setOnClickListener {
            share_dialog.dismiss()
            finish()
        }


    }

    /**
     * If v is null, no branch matches and nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabMain -> if (isMenuOpen) {
                closeMenu()
            } else {
                openMenu()
            }
            R.id.fabOne -> {
                // With ads off, fabOne opens the chooser directly. Otherwise it records "a1" and
                // lets displayInterstitial either show an ad first or run the action at once.
                if(adsstatus) {

                    ChooserDialog(this)
                        .withFilter(
                            false,
                            false,
                            "html",
                            "xhtml",
                            "xml",
                            "css",
                            "js"
                        )

                        .withStartFile(Environment.getExternalStorageDirectory().toString() + "/")
                        .withResources(
                            R.string.app_name,
                            R.string.title_choose,
                            R.string.dialog_cancel
                        )
                        .withChosenListener(object : ChooserDialog.Result {
                            override fun onChoosePath(path: String?, pathFile: File) {

                                extractText(pathFile.absolutePath)
                            }
                        })
                        .build()
                        .show()

                } else {
                    status ="a1"


                    displayInterstitial()
                }

            }
            R.id.fabTwo -> {
                // Same split as fabOne: the address dialog opens directly, or "a2" is recorded for
                // displayInterstitial.
                if(adsstatus) {
                    val dialog = Dialog(this)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window = dialog.window
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setContentView(R.layout.hloadurldialog)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(true)


                    val close = dialog.findViewById<ImageView>(R.id.close)
                    val edit = dialog.findViewById<EditText>(R.id.edit)
                    val view = dialog.findViewById<RelativeLayout>(R.id.view)
                    val pastelayout = dialog.findViewById<RelativeLayout>(R.id.paste)


                    close.setOnClickListener(DismissDialogClickListener(dialog))
                    view.setOnClickListener(UrlLoadClickListener(edit,this@HMain,dialog))
                    pastelayout.setOnClickListener(ClipboardPasteClickListener(this@HMain,edit))


                    dialog.show()
                } else {
                    status ="a2"

                    displayInterstitial()
                }
            }
        }
    }

    /**
     * Wires the two toolbar icons: menu to HMainUiClickListener and more to the popup built by
     * moreMenu.
     */
    fun Ui() {
        menu = findViewById(R.id.menu)
        menu.setOnClickListener(HMainUiClickListener())
        more = findViewById(R.id.more)
        more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreMenu(view)
            }
        })
    }


    /**
     * Runs the same scan as onCreate again. deleteFile calls it so the list matches the files on
     * disk.
     */
    fun refreshData() {
        try {
            LoadFile(this,this).execute()
        } catch (ignored: Exception) {

        }
    }

    /**
     * Asks for confirmation, then deletes the file at position in filelistArrayList. A missing
     * file leads to no action. A position out of range throws inside the try and is ignored. The
     * list reloads only when the file existed, whether or not the delete succeeded.
     */
    fun deleteFile(position: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle("Delete")
        alertDialogBuilder
            .setMessage("Are you sure you want to delete ?")
            .setPositiveButton("Yes",
                DialogInterface.OnClickListener { dialog: DialogInterface?, id: Int ->
                try {

                    val fdelete = File(filelistArrayList[position])
                    if (fdelete.exists()) {
                        if (fdelete.delete()) {
                            Toast.makeText(this, "File deleted Successfully", Toast.LENGTH_SHORT).show()
                        } else Toast.makeText(this, "File not deleted", Toast.LENGTH_SHORT).show()


                        refreshData()
                    }
                } catch (e: java.lang.Exception) {

                }
            })
            .setNegativeButton("No", null)


        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * The loader may call this off the main thread, so all view work is posted with runOnUiThread.
     * data is returned at once, possibly before the list on screen changes.
     */
    override fun onfileLoad(data: ArrayList<String>?):ArrayList<String>?{
        runOnUiThread{

            // A null result keeps the previous list in filelistArrayList. The size check below
            // then fails into the catch, which only logs it.
            if (data != null) {
                filelistArrayList= data
            }

            try {
                // An empty list hides the recycler and shows the loading animation and text
                // instead.
                if (data!!.size<=0){

                    filerecycler.visibility=View.GONE
                    loadingtxt.visibility=View.VISIBLE
                    loading.visibility=View.VISIBLE
                }
                else{

                    loadingtxt.visibility=View.GONE
                    loading.visibility=View.GONE
                    // Each load builds a new layout manager and adapter over the new list.
                    filerecycler.setHasFixedSize(true)
                    filerecycler.layoutManager = LinearLayoutManager(this)
                    fileAdapter= HFileAdapter(this,data)
                    filerecycler.adapter = fileAdapter
                }
            } catch (e:Exception) {
                Log.e("HMain",e.toString())
            }
        }
        return data
    }
    /**
     * Builds the overflow popup from mainmoreoption. Handled items return true. The policy item
     * opens its page but falls through to return false, as do unknown items.
     */
    fun moreMenu(view: View) {
        val popup = PopupMenu(this, view)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.mainmoreoption, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.contact -> {
                        // Any exception while starting the chooser is ignored.
                        try {
                            val emailIntent = Intent(Intent.ACTION_SEND)
                            emailIntent.type = "text/email"
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback")
                            startActivity(Intent.createChooser(emailIntent, "Send Feedback:"))
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    R.id.more -> {
                        // The market URI is tried first. If no activity handles it, the same
                        // target opens as a web link.
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:ExampleStudio")))
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "http://play.google.com/store/apps/developer?id=ExampleStudio"
                                    )
                                )
                            )
                        }
                        return true
                    }
                    R.id.rate -> {
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)
                                )
                            )
                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                                )
                            )
                        }
                        return true
                    }
                    R.id.share -> {
                        try {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Html Viewer & Editor")
                            shareIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=com.examplestudio.htmlviewer\n\n"
                            )
                            startActivity(Intent.createChooser(shareIntent, "choose one"))
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    R.id.use -> {
                        try {
                            startActivity(Intent(this@HMain, HUse::class.java))
                        } catch (e: java.lang.Exception) {
                        }
                        return true
                    }
                    // Settings replaces this screen: the activity finishes after starting
                    // HSetting.
                    R.id.setting -> {
                        try {
                            startActivity(Intent(this@HMain, HSetting::class.java))
                            finish()
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    R.id.policy -> {
                        startActivity(
                            Intent(Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://www.privacy-policy.example/htmlviewer"
                                )
                            )
                        )
                    }
                }
                return false
            }
        })

        popup.show()
    }
    /**
     * Flips isMenuOpen and turns fabMain 45 degrees. Both secondary buttons slide from
     * translationY up to 0 while fading in, all over 300 ms.
     */
    private fun openMenu() {
        isMenuOpen = !isMenuOpen

        fabMain.animate().setInterpolator(interpolator).rotation(45f)
            .setDuration(300).start()
        fabOne.animate().translationY(0f).alpha(1f)
            .setInterpolator(interpolator).setDuration(300).start()
        fabTwo.animate().translationY(0f).alpha(1f)
            .setInterpolator(interpolator).setDuration(300).start()
    }

    /**
     * Reverses openMenu. fabMain turns back to 0 degrees, and the secondary buttons slide down by
     * translationY while fading to alpha 0. They stay laid out but are not visible.
     */
    private fun closeMenu() {
        isMenuOpen = !isMenuOpen

        fabMain.animate().setInterpolator(interpolator).rotation(0f)
            .setDuration(300).start()
        fabOne.animate().translationY(translationY).alpha(0f)
            .setInterpolator(interpolator).setDuration(300).start()
        fabTwo.animate().translationY(translationY).alpha(0f)
            .setInterpolator(interpolator).setDuration(300).start()
    }
    //extract the text after select the file to view
    fun extractText(file_path: String?) {
        // file_path must not be null, or !! throws. This activity is the OnHtmlLoad listener, so
        // the loaded text comes back through onhtmlLoad together with its path.
        LoadHtmlFile(this, file_path!!,this).execute()
    }

    /**
     * Passes the loaded text to HViewer through the companion field txt, and only the path through
     * the "path" extra, so the text itself does not travel in the intent. The UI work is posted to
     * the main thread, and data is returned at once.
     */
    override fun onhtmlLoad(data: String,path:String):String {
        try {
            runOnUiThread {
                val intent1: Intent= Intent(this@HMain, HViewer::class.java)

                txt = data

                intent1.putExtra("path",path)
                startActivity(intent1)
            }
        } catch (ignored: Exception) {

        }
        return data
    }
    /**
     * Back never closes this screen directly. It shows share_dialog, whose last button finishes
     * the activity, and super.onBackPressed is not called.
     */
    override fun onBackPressed()
    {

        share_dialog.show()
    }
    companion object {
        /**
         * Shared by all instances. It holds the text of the last loaded file, stays null until
         * onhtmlLoad first runs, and each later load overwrites it.
         */
        var txt: String? = null
    }
}
