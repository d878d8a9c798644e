/*
 * Splash screen that colours the system bars by theme, refreshes the stored subscription flag from
 * Google Play Billing, and after 4000 ms routes to HMain or HPermission depending on storage
 * access. The billing query runs asynchronously and writes "status" through SubscribePerf whenever
 * it answers, independently of the timer. HPermission later reads that flag to decide whether to
 * show ads. The routing task runs on the handler field, which onDestroy clears so the task cannot
 * fire after the activity is gone.
 */
package com.ValteRix.htmlviewer.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.ralroren.disableheadphoneenablemic.pref.Constant
import com.ralroren.disableheadphoneenablemic.pref.ThemePref

class HSplash : AppCompatActivity() {
    var billingClient: BillingClient? = null
    /**
     * Handler created with the activity on the main thread's looper; it holds the delayed routing
     * task.
     */
    val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hsplash)
        val context: Context = this@HSplash
        ThemePref.Init(context)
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
        // init must come before checkSubscription, because the billing callback writes through
        // SubscribePerf.
        SubscribePerf.init(context)
            checkSubscription()

        // After 4000 ms, open HMain if storage access is granted, or HPermission otherwise;
        // finishing keeps the splash out of the back stack. Leaving the splash first cancels it.
        handler.postDelayed ({
            if (CheckingPermissionIsEnabledOrNot()) {
                startActivity(Intent(this@HSplash, HMain::class.java))
                finish()
            } else {
                startActivity(Intent(this@HSplash, HPermission::class.java))
                finish()
            }
        }, 4000)
    }

    override fun onDestroy() {
        // Removes every pending callback, including the routing task, so a splash closed before
        // 4000 ms opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // checking the permission is enabled or not
    fun CheckingPermissionIsEnabledOrNot(): Boolean {
        var canWrite=false
        var canRead=false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same check as in HPermission: all-files access on Android 11 and later, both runtime
            // storage permissions below that.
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

    private fun checkSubscription(){
        // The purchase-update listener ignores updates; this client is used only to query existing
        // subscriptions.
        billingClient = BillingClient.newBuilder(this)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        // Non-null copy captured for use inside the connection callback.
        val finalBillingClient: BillingClient = billingClient!!

        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup, a non-OK query response or a null list leaves the stored flag
                // unchanged.
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {

                    finalBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult1, list ->
                        if (billingResult1.responseCode == BillingClient.BillingResponseCode.OK && list != null){
                            // Only the first SKU of each purchase is compared. The first purchase
                            // whose SKU is html1, html2 or html3 writes true and ends the
                            // callback. Any other SKU writes false and the loop continues. For
                            // example, [other, html2] writes false then true. An empty list writes
                            // nothing and keeps the previous value.
                            for (purchase in list){
                                if(purchase.skus[0]=="html1"){
                                    Log.e("html1",purchase.toString()+"")
                                    SubscribePerf.writebool("status",true)
                                    return@queryPurchasesAsync
                                }else if(purchase.skus[0]=="html2"){
                                    Log.e("html2",purchase.toString()+"")
                                    SubscribePerf.writebool("status",true)
                                    return@queryPurchasesAsync
                                }else if(purchase.skus[0]=="html3"){
                                    Log.e("html3",purchase.toString()+"")
                                    SubscribePerf.writebool("status",true)
                                    return@queryPurchasesAsync
                                }else{
                                    Log.e("html4","no subscribe")
                                    SubscribePerf.writebool("status",false)
                                }
                            }
                        }
                    }
                }
            }
            // A lost connection is only logged; no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Log.e("SubTest", "Disconnect")
            }
        })
    }
}
