/*
 * Handles the finished Ion string download that starts from the URL dialog. The work runs through
 * main.runOnUiThread. On success it closes the dialog and starts HViewer with the downloaded text
 * under "data" and the address under "path".
 */
package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import com.koushikdutta.async.future.FutureCallback

class DisplayInterstitialUrlCallback constructor(
    private val main: HMain,
    private val loadUrlDialog: Dialog,
    private val edit: EditText
) : FutureCallback<String> {
    override fun onCompleted(e: Exception?, result: String?) {

        main.runOnUiThread {
            // A failed request keeps the dialog open, so the address can be mended.
            if (e != null) {
                Toast.makeText(main, "Page not loaded: " + e.message, Toast.LENGTH_LONG).show()
                return@runOnUiThread
            }
            loadUrlDialog.dismiss()
            val intent = Intent(main, HViewer::class.java)
            intent.putExtra("data", result)
            // The field is read now, not when the request began, so text edited during the
            // download is what gets sent as "path".
            intent.putExtra("path", edit.text.toString())
            main.startActivity(intent)

        }

    }

}
