/*
 * Stand-in for the SuperBottomSheet library (not served by Maven Central): a Material
 * BottomSheetDialogFragment whose sheet takes the corner radius and the dialog window the
 * status-bar colour that subclasses give.
 */
package com.andrefrsousa.superbottomsheet

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class SuperBottomSheetFragment : BottomSheetDialogFragment() {

    open fun getCornerRadius(): Float = 0f

    open fun getStatusBarColor(): Int = Color.TRANSPARENT

    override fun onStart() {
        super.onStart()
        val radius = getCornerRadius()
        dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.background =
            GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
        dialog?.window?.statusBarColor = getStatusBarColor()
    }
}
