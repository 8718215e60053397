package com.rallaria.appocr.interfaces

import android.view.View

/**
 * A pick in a language bottom sheet: the tapped view, and whether it came from the "from" sheet.
 */
interface OnClickListener {
    fun onClick(view: View, from: Boolean)
}
