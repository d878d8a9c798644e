/*
 * Activity that gates entry to HMain on storage access. It colours the system bars from the stored
 * theme and reads the "status" flag that HSplash writes. If that flag is false, it builds an
 * adaptive banner ad. The button either opens HMain at once or starts a request: the runtime
 * dialog below Android 11, or the all-files access settings screen from Android 11 on. The answer
 * comes back through onRequestPermissionsResult or onActivityResult, and both open HMain and
 * finish on success. The banner's resume, pause and destroy calls follow the activity lifecycle
 * only when ads were set up.
 */
package com.ValteRix.htmlviewer.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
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

class HPermission : AppCompatActivity() {
    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult acts only on
     * results that carry this code.
     */
    private val PERMISSION_CONSTANT = 100
    lateinit var adContainerView: FrameLayout
    var adstxt: TextView? = null
    /**
     * Subscription flag read once in onCreate. When it is true no banner is built and mAdView
     * stays uninitialized, so the lifecycle methods below skip it.
     */
    var adsstatus:Boolean=false
    lateinit var mAdView: AdView
    lateinit var permission: AppCompatButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hpermission)
        val context: Context = this@HPermission
        ThemePref.Init(context)
        // The theme number is compared against 1 to 4, and each value picks the matching colour
        // for both the navigation and status bars. Any other value leaves the window's default
        // colours.
        if (ThemePref.Read(Constant.THEME, 1) == 1 ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme1)
                window.statusBarColor =
                    ContextCompat.getColor(context, R.color.theme1)
            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 2 ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme2)
                window.statusBarColor =
                    ContextCompat.getColor(context, R.color.theme2)
            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 3  ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme3)
                window.statusBarColor =
                    ContextCompat.getColor(context, R.color.theme3)
            }

        } else if (ThemePref.Read(Constant.THEME, 1) == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.navigationBarColor = resources.getColor(R.color.theme4)
                window.statusBarColor =
                    ContextCompat.getColor(context, R.color.theme4)
            }

        }
        adstxt = findViewById<TextView>(R.id.adstxt)
        SubscribePerf.init(context)
        // SubscribePerf.init must come first because readbool dereferences the shared preferences.
        // "status" is written by HSplash after its purchase query, and false is passed as the
        // default here, so an unknown state shows ads.
        adsstatus=SubscribePerf.readbool("status",false)!!
        if (adsstatus==true){
            // Subscribed users get no banner, so only the placeholder text is hidden.
            adstxt!!.visibility = View.GONE
        }else{
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(context) {}

            // Container that holds the banner AdView.
            adContainerView = findViewById<FrameLayout>(R.id.ad_view_container)

            mAdView = AdView(this)
            mAdView.adUnitId = getString(R.string.banner)
            adContainerView.removeAllViews()
            adContainerView.addView(mAdView)
            // adSize is computed only after the AdView is attached. It reads the container's
            // width, which is 0 if layout has not happened yet, and in that case the getter falls
            // back to the screen width.
            mAdView.setAdSize(adSize)
            val adRequest = AdRequest.Builder().build()


            mAdView.loadAd(adRequest)
            // The listener is attached after loadAd is called. On success the placeholder text is
            // hidden; every other event, including a failed load, leaves it visible.
            mAdView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adstxt!!.visibility = View.GONE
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




        permission = findViewById<AppCompatButton>(R.id.permission)
        // The tap goes straight to HMain when access already exists. Otherwise it starts the
        // request flow, whose answer arrives in onRequestPermissionsResult or onActivityResult.
        permission.setOnClickListener { v: View? ->
            if (CheckingPermissionIsEnabledOrNot()) {
                Toast.makeText(
                    this@HPermission,
                    "All Permissions Granted Successfully",
                    Toast.LENGTH_LONG
                )
                    .show()
                startActivity(Intent(this@HPermission, HMain::class.java))
                finish()
            } else {
                RequestMultiplePermission()
            }
        }
    }

    // Adaptive banner size for the width of the ad container.
    private val adSize: AdSize
        get() {
            // The container width is converted from pixels to density-independent pixels, since
            // the adaptive size call takes dp. For example, an unmeasured container on a 1080 px
            // wide screen with density 2.75 gives 1080 / 2.75 = 392.7, truncated to 392.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels = adContainerView.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    // asks for storage access: all-files access on Android 11+, runtime permissions below
    private fun RequestMultiplePermission() {

        // Android 11 and later open the all-files access settings screen; older versions show the
        // runtime dialog for write and read storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent =
                    Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The package: URI points the settings screen at this app's own entry.
                intent.data =
                    Uri.parse(String.format("package:%s", applicationContext.packageName))
                startActivityForResult(
                    intent,
                    2296
                )
            } catch (e: Exception) {
                // If the app-specific screen cannot be started, the general all-files access list
                // opens instead with the same request code, so onActivityResult handles both.
                val intent =
                    Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(
                    intent,
                    2296
                )
            }
        } else {
            ActivityCompat.requestPermissions(
                this@HPermission, arrayOf<String>(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), PERMISSION_CONSTANT
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty result array does nothing. Otherwise index 0 is WRITE_EXTERNAL_STORAGE and
            // index 1 is READ_EXTERNAL_STORAGE, matching the order of the array passed with the
            // request.
            PERMISSION_CONSTANT -> if (grantResults.size > 0) {
                val StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val ReadExternalPermission =
                    grantResults[1] == PackageManager.PERMISSION_GRANTED
                // Both must be granted to continue, and finishing removes this screen from the
                // back stack.
                if (StoragePermission && ReadExternalPermission) {
                    Toast.makeText(
                        this,
                        "All Permissions Granted Successfully",
                        Toast.LENGTH_LONG
                    ).show()
                    startActivity(Intent(this@HPermission, HMain::class.java))
                    finish()
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen returns no grant result, so access is re-checked directly;
        // resultCode and data are not used.
        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Toast.makeText(
                        this,
                        "All Permissions Granted Successfully",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    startActivity(Intent(this@HPermission, HMain::class.java))
                    finish()
                } else {
                    Toast.makeText(
                        this, "Allow permission for storage access!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    // checking the permission is enabled or not
    fun CheckingPermissionIsEnabledOrNot(): Boolean {
        // Both flags start false, so the pre-Android 11 path returns true only when both runtime
        // permissions are granted.
        var canWrite=false
        var canRead=false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later only all-files access counts, and the runtime permissions
            // are not consulted.
            return Environment.isExternalStorageManager()
        } else {
            val FirstPermissionResult = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val SecondPermissionResult = ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            canWrite= FirstPermissionResult == PackageManager.PERMISSION_GRANTED
            canRead=  SecondPermissionResult == PackageManager.PERMISSION_GRANTED

        }
        return canWrite && canRead
    }

    override fun onResume() {
        super.onResume()
        try {
            // mAdView exists only when ads were set up in onCreate, so each lifecycle call is
            // guarded by adsstatus. Any exception thrown by the ad view is swallowed.
            if(adsstatus==false){
                mAdView.resume()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onPause() {
        try {
            // The ad is paused before the superclass pause runs.
            if(adsstatus==false){
                mAdView.pause()
            }
        } catch (e: java.lang.Exception) {
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The AdView is released when the activity is destroyed, under the same guard as
            // onResume.
            if(adsstatus==false){
                mAdView.destroy()
            }
        } catch (r: java.lang.Exception) {
        }
    }
}
