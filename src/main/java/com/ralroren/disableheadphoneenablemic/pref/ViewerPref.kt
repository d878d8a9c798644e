/*
 * Wraps a separate private preferences file for integers: Init opens it once from any Context and
 * skips later calls, while Read, Write and Clear throw NullPointerException if Init never ran.
 */
package com.ralroren.disableheadphoneenablemic.pref

import android.content.Context
import android.content.SharedPreferences

class ViewerPref {
    companion object{
        var viewerPref: SharedPreferences? = null
        var VIEWERPREFRENCES = "viewerprefrences"

        fun Init(context: Context) {
            if (viewerPref == null) {
                viewerPref = context.getSharedPreferences(
                    VIEWERPREFRENCES,
                    Context.MODE_PRIVATE
                )
            }
        }

        /**
         * getInt returns defValue for a missing key, and throws ClassCastException if the key
         * holds another type.
         */
        fun Read(key: String?, defValue: Int): Int {
            return viewerPref!!.getInt(key, defValue)
        }

        fun Write(key: String?, value: Int) {
            val prefsPrivateEditor = viewerPref!!.edit()
            prefsPrivateEditor.putInt(key, value)
            prefsPrivateEditor.commit()
        }

        fun Clear() {
            viewerPref!!.edit().clear().commit()
        }
    }
}
