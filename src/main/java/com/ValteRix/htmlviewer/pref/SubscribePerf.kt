/*
 * Keeps one shared SharedPreferences file for boolean flags, opened lazily by init and reused by
 * every later call.
 */
package com.ValteRix.htmlviewer.pref

import android.content.Context
import android.content.SharedPreferences

class SubscribePerf {

    companion object {
        private var PAYEDPAEREF: SharedPreferences? = null
        const val PAYED = "payed"
        fun init(context: Context) {
            // init must run before readbool or writebool, since both dereference the shared
            // instance with !!.
            if (PAYEDPAEREF == null) {
                PAYEDPAEREF = context.getSharedPreferences(PAYED, Context.MODE_PRIVATE)
            }
        }

        fun readbool(key: String?, defValue: Boolean): Boolean? {
            return PAYEDPAEREF!!.getBoolean(key, defValue)
        }

        fun writebool(key: String?, value: Boolean) {
            PAYEDPAEREF!!.edit().putBoolean(key, value).commit()
        }
    }
}
