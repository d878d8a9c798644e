/*
 * Click listener whose onClick does nothing, for any view or a null view.
 */
package com.ValteRix.htmlviewer.ui

import android.view.View

class HMainUiClickListener internal constructor() : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
