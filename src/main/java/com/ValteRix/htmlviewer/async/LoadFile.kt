/*
 * Queries the media store on a background thread for files whose path ends in ".html", newest
 * first, and hands the matching paths to an OnFileLoad callback on the UI thread. onPreExecute
 * shows a progress dialog, doInBackground fills arrayList through getFile, and onPostExecute
 * dismisses the dialog and passes the list on. Exceptions from the query or the row walk are
 * swallowed, so the callback gets whatever paths were collected before the failure, possibly none.
 */
package com.ValteRix.htmlviewer.async

import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.provider.MediaStore
import android.view.Window
import com.ValteRix.htmlviewer.R
import com.ValteRix.htmlviewer.interface_.OnFileLoad
import java.io.File

class LoadFile(var activity: Context, var onDataLoad: OnFileLoad) :
    AsyncTask<ArrayList<String>, String, ArrayList<String>>() {
    /**
     * Built on the first onPreExecute only; the null check keeps an existing dialog instead of
     * creating another.
     */
    var progressDialog: Dialog? = null
    /**
     * Filled by getFile on the worker thread and returned as the task result; it is never cleared,
     * so repeated getFile calls append to it.
     */
    var arrayList: ArrayList<String> = ArrayList()


    override fun onPreExecute() {
        if (progressDialog == null) {
            progressDialog = Dialog(activity)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window: Window? = progressDialog!!.window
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

    override fun doInBackground(vararg p0: ArrayList<String>?): ArrayList<String> {
        try {
            getFile()
        } catch (e: Exception) {

        }
        return arrayList
    }

    override fun onPostExecute(s: ArrayList<String>?) {
        if (progressDialog != null) if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        onDataLoad.onfileLoad(s)
        super.onPostExecute(s)
    }

    fun getFile() {
        var array = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,MediaStore.Files.FileColumns.DISPLAY_NAME)
        // LIKE '%.html' keeps only paths ending in ".html". If the query returns null, the !!
        // throws and doInBackground's catch leaves the list empty.
        val cursor: Cursor =
            activity.contentResolver.query(MediaStore.Files.getContentUri("external"),array,MediaStore.Files.FileColumns.DATA + " LIKE " + "'%.html'",null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")!!


        cursor.use { c ->
            try {
                if (c.count > 0) if (c.moveToFirst())
                    do {
                        val filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
                        val file = File(filePath)
                        // The 10-byte threshold drops near-empty files, and File.length returns 0
                        // for a missing file, so missing files also fail this test.
                        if (!file.isDirectory && file.length() > 10 && file.exists()) {
                            arrayList.add(file.path)
                        }
                }while (c.moveToNext())
            } catch (e: Exception) {
            }
        }

    }
}
