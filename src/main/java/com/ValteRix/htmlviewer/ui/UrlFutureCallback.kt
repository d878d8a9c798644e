package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import com.koushikdutta.async.future.FutureCallback

class UrlFutureCallback constructor(
    private val main: HMain,
    private val loadUrlDialog: Dialog,
    private val edit: EditText
) : FutureCallback<String> {
    /**
     * Both e and result are passed in, but only result is forwarded.
     */
    override fun onCompleted(e: Exception?, result: String?) {

        // Dismissing the dialog and starting an activity are UI calls, so they are posted to the
        // UI thread.
        main.runOnUiThread {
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
