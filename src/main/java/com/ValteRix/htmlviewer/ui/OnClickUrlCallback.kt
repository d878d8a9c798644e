/*
 * Finishes an Ion string download that starts from the URL dialog. Inside main.runOnUiThread,
 * success closes the dialog and starts HViewer with the text as "data" and the address as "path".
 */
package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import com.koushikdutta.async.future.FutureCallback

class OnClickUrlCallback constructor(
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
            // The address is read from the field at completion, so text changed mid-download is
            // what HViewer receives.
            intent.putExtra("path", edit.text.toString())
            main.startActivity(intent)

        }

    }

}
