package com.rallaria.appocr.utils

import android.content.Context

object DimenUtils {

    /**
     * dp to whole pixels for the screen's density, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
