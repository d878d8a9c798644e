/*
 * Callback contract that takes a string and a path string and returns a string.
 */
package com.ValteRix.htmlviewer.interface_

interface OnHtmlLoad {
    fun onhtmlLoad(data:String,path:String):String
}
