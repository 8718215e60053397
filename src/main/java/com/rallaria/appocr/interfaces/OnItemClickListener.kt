/*
 * Reports a tap on a list row, with the row's position.
 */
package com.rallaria.appocr.interfaces

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
