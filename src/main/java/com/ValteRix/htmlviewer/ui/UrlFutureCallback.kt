package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import com.koushikdutta.async.future.FutureCallback

class UrlFutureCallback constructor(
    private val main: HMain,
    private val loadUrlDialog: Dialog,
    private val edit: EditText
) : FutureCallback<String> {
    /**
     * A failure (e) is shown to the user; otherwise result is forwarded.
     */
    override fun onCompleted(e: Exception?, result: String?) {

        // Dismissing the dialog and starting an activity are UI calls, so they are posted to the
        // UI thread.
        main.runOnUiThread {
            // A failed request keeps the dialog open, so the address can be mended.
            if (e != null) {
                Toast.makeText(main, "Page not loaded: " + e.message, Toast.LENGTH_LONG).show()
                return@runOnUiThread
            }
            loadUrlDialog.dismiss()
            val intent = Intent(main, HViewer::class.java)
            intent.putExtra("data", result)
            // The URL is read from the field again here, so edits made during the load are what
            // reach HViewer.
            intent.putExtra("path", edit.text.toString())
            main.startActivity(intent)
        }

    }

}
