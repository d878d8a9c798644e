/*
 * Callback contract that takes a nullable list of strings and returns a nullable list.
 */
package com.ValteRix.htmlviewer.interface_

import java.util.ArrayList

interface OnFileLoad {
    fun onfileLoad(data: ArrayList<String>?):ArrayList<String>?
}
