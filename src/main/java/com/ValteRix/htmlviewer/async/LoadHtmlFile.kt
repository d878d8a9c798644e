/*
 * Reads the whole text of the file at path on a background thread and hands it, with the path, to
 * an OnHtmlLoad callback. onPreExecute shows a progress dialog using the hprogressextractdialog
 * layout, and doInBackground stores readFileText's result in content. onPostExecute dismisses the
 * dialog and calls onhtmlLoad(s, path). Read errors are logged rather than thrown, so the callback
 * receives an empty string when the file cannot be opened or read.
 */
package com.ValteRix.htmlviewer.async

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.util.Log
import android.view.Window
import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.interface_.OnHtmlLoad
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class LoadHtmlFile(var activity: Context, var path: String,var onHtmlLoad: OnHtmlLoad) :
    AsyncTask<String, String, String>() {
    var progressDialog: Dialog? = null
    var content: String = ""
    override fun onPreExecute() {
        if (progressDialog == null) {
            progressDialog = Dialog(activity)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = progressDialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            progressDialog!!.setContentView(R.layout.hprogressextractdialog)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setCancelable(true)
        }
        progressDialog!!.show()
        super.onPreExecute()
    }

    /**
     * The varargs passed to execute are not used; the file always comes from the path constructor
     * argument.
     */
    override fun doInBackground(vararg arrayLists: String?): String {
        content = readFileText(File(path))
        return content
    }

    override fun onPostExecute(s: String) {
        super.onPostExecute(s)
        // Background thread that only sleeps for three seconds
        object : Thread() {
            override fun run() {
                try {
                    sleep(3000)
                } catch (e: InterruptedException) {
                }
            }
        }.start()
        if (progressDialog != null) if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        onHtmlLoad.onhtmlLoad(s,path)
    }

    fun readFileText(file: File): String {
        var value = ""
        try {
            try {
                val fileInputStream =
                    FileInputStream(file)
                val inputStreamReader = InputStreamReader(fileInputStream)
                val stringBuilder = StringBuilder()
                // Characters are decoded with InputStreamReader's default charset and copied in
                // 2048-char chunks until read returns -1. A 5000-char file, for example, takes
                // reads of 2048, 2048 and 904.
                val buffer = CharArray(2048)
                var read: Int
                while (inputStreamReader.read(buffer).also { read = it } != -1) {
                    stringBuilder.append(buffer, 0, read)
                }
                // value is assigned only after the whole stream has been read, so an exception
                // partway through returns "" rather than partial text.
                value = stringBuilder.toString()
                try {
                    Log.e("HtmlContent", value)
                    fileInputStream.close()
                } catch (e: Exception) {
                    Log.e("HtmlReadError", e.toString())
                }
            } catch (e: Exception) {
                Log.e("HtmlReadError", e.toString())
            }
        } catch (e: Exception) {
            Log.e("HtmlLoadError", e.toString())
        }
        return value
    }
}
