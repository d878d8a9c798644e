/*
 * Builds, off the UI thread, a text of numbered lines for count lines and delivers it to an
 * OnHtmlEditLoad callback. onPreExecute shows a progress dialog, and doInBackground calls
 * numberLines with the count given to the constructor. onPostExecute then dismisses the dialog and
 * passes the builder to htmlEditLoad. Arguments given to execute are ignored.
 */
package com.ValteRix.htmlviewer.async

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.view.Window
import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.interface_.OnHtmlEditLoad

class LoadHtmlEditTask(var activity: Context,var count: Int,var onHtmlEditLoad: OnHtmlEditLoad) :
    AsyncTask<StringBuilder, StringBuilder, StringBuilder>() {
    var progressDialog: Dialog? = null
    /**
     * Holds the builder produced by doInBackground, which is the same object onPostExecute
     * delivers.
     */
    var lineNumbers: StringBuilder = StringBuilder()
    override fun onPreExecute() {
        if (progressDialog == null) {
            progressDialog = Dialog(activity)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = progressDialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog!!.setContentView(R.layout.hprogressdialog)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(true)
        }
        progressDialog!!.show()
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: StringBuilder?): StringBuilder {
        lineNumbers = numberLines(count)
        return lineNumbers
    }

    override fun onPostExecute(s: StringBuilder) {
        super.onPostExecute(s)
        if (progressDialog != null) if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        onHtmlEditLoad.htmlEditLoad(s)
    }

    // Builds one numbered line ("i :") for each index below lineCount
    fun numberLines(lineCount: Int): StringBuilder {
        var text = StringBuilder()
        // A do-while runs its body once before testing, so without this guard a count of zero or
        // less would still emit "0 :".
        if (lineCount > 0) {
            var i = 0
            do {
                // For example, lineCount = 3 gives "0 :\n1 :\n2 :\n".
                text.append("$i :").append('\n')
                i++
            } while (i < lineCount)
        }
        return text
    }
}
