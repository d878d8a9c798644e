/*
 * Subscription screen built on the Play Billing library. onCreate builds one BillingClient whose
 * purchase listener acknowledges every purchase it receives, then connects. When setup succeeds,
 * showProducts looks up three subscription SKUs, shows their prices and wires each package row so
 * a tap starts a purchase flow. verifySubPurchase acknowledges a purchase and, if that succeeds,
 * stores the "status" flag that the ad screen reads to skip ads. onResume asks again for owned
 * subscriptions and acknowledges any that are purchased but not yet acknowledged.
 */
package com.ValteRix.htmlviewer.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.pref.SubscribePerf
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class Subscribe : AppCompatActivity(){
    var amount1: TextView? = null
    var amount2: TextView? = null
    var amount3: TextView? = null
    var close: ImageView? = null
    /**
     * Shared by all methods; built in onCreate, which runs before onResume uses it.
     */
    private var billingClient: BillingClient? = null
    var package1: RelativeLayout? = null
    var package2: RelativeLayout? = null
    var package3: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscribe)
        val context: Context = this
        SubscribePerf.init(context)
        initViews()

        close = findViewById(R.id.close)
        close!!.setOnClickListener {
            finish()
        }

        // The listener acts only on an OK result with a non-null list, so cancelled or failed
        // flows are ignored.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener { billingResult, purchases ->
            if(billingResult.responseCode==BillingClient.BillingResponseCode.OK && purchases!=null){

                for (purchase in purchases){

                    verifySubPurchase(purchase)
                }

            }
        }.build()

        establishConnection()



    }


    fun initViews(){
        package1 = findViewById(R.id.package1)
        amount1=findViewById(R.id.amount1)
        amount2=findViewById(R.id.amount2)
        amount3=findViewById(R.id.amount3)
        package2 = findViewById(R.id.package2)
        package3 = findViewById(R.id.package3)

    }

    /**
     * A disconnect starts a new connection by calling this method again, and a later successful
     * setup queries the products again.
     */
    fun establishConnection(){

        billingClient!!.startConnection(object : BillingClientStateListener{
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode==BillingClient.BillingResponseCode.OK){
                    showProducts()

                }
            }

            override fun onBillingServiceDisconnected() {
                establishConnection()
            }


        })
    }

    /**
     * The requested IDs must match subscriptions set up for the app; an ID the store does not know
     * is simply not returned.
     */
    fun showProducts(){

        val skuList =  ArrayList<String>()

        skuList.add("html1")
        skuList.add("html2")
        skuList.add("html3")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient!!.querySkuDetailsAsync(
            params.build(),
            object : com.android.billingclient.api.SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    // Logs the raw list, which can be null, before the result code is checked.
                    Log.e("khan",skuDetailsList.toString())
                    //then you can populate your in app product
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {
                            // The view updates run on the UI thread. A package row ignores taps
                            // until its SKU details arrive, because its click listener is only set
                            // here.
                            if (skuDetails.sku=="html1"){
                                Log.e("amount 1",""+skuDetails.price)
                                runOnUiThread {
                                    // The label is the store's formatted price plus a period
                                    // suffix, for example "$1.99" becomes "$1.99 Per Month".
                                    amount1!!.text = skuDetails.price+" Per Month"
                                    package1!!.setOnClickListener {
                                        // If the client has disconnected since the query, a toast
                                        // is shown instead of starting the flow.
                                        if (billingClient!!.isReady) {
                                            launchPurchaseFlow(skuDetails)

                                        } else Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT).show()
                                    }
                                }

                            }
                            else if (skuDetails.sku=="html2"){
                                Log.e("amount 2",""+skuDetails.price)
                                runOnUiThread {
                                    amount2!!.text = skuDetails.price+" for 3 Month"
                                    package2!!.setOnClickListener {
                                        if (billingClient!!.isReady) {
                                            launchPurchaseFlow(skuDetails)

                                        } else Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                            else if (skuDetails.sku=="html3"){
                                Log.e("amount 3",""+skuDetails.price)
                                runOnUiThread {
                                    amount3!!.text = skuDetails.price+" for 6 Month"
                                    package3!!.setOnClickListener {
                                        if (billingClient!!.isReady) {
                                            launchPurchaseFlow(skuDetails)

                                        } else Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        )
    }
    /**
     * The outcome of the flow is delivered to the purchase listener set up in onCreate, not
     * returned here.
     */
    fun launchPurchaseFlow(skuDetails: SkuDetails?){

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!)
            .build()
        billingClient!!.launchBillingFlow(this,billingFlowParams)

    }


    /**
     * Purchases that are never acknowledged are refunded by Play, so every new or found purchase
     * is sent through here.
     */
    fun verifySubPurchase(purchases: Purchase){

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchases.purchaseToken)
            .build()

        // The acknowledgment is asynchronous; the toast and the saved flag appear only when it
        // returns OK.
        billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if (billingResult.responseCode==BillingClient.BillingResponseCode.OK){
                Toast.makeText(this, "You are a premium user now", Toast.LENGTH_SHORT).show()
                SubscribePerf.writebool("status", true)

            }
        }
        // These log lines run right away, before the acknowledgment result arrives.
        Log.d("TAG", "Purchase Time: ${purchases.purchaseTime}")
        Log.d("TAG", "Purchase OrderID: ${purchases.orderId}")
    }

    override fun onResume() {
        super.onResume()
        // Catches purchases finished while the screen was in the background or missed by the
        // listener.
        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchases) {
                   // Pending purchases are skipped, and already acknowledged ones are not
                   // acknowledged a second time.
                   if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                       if(!purchase.isAcknowledged){
                            verifySubPurchase(purchase)
                       }
                   }
                }
            }
        }
    }
}
