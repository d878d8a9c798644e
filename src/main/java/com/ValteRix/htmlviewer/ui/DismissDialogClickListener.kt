/*
 * Click listener that closes the dialog it was built with, whichever view was clicked.
 */
package com.ValteRix.htmlviewer.ui

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val loadUrlDialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        loadUrlDialog.dismiss()
    }

}
