/*
 * A modal two-button prompt that shows a title and a read-only message, set through chained
 * setters before it is shown. The setters only store the strings and the listener. onCreate
 * inflates the layout and blocks cancelling by back press or outside taps, and initView copies the
 * strings into the views and routes each button click to the listener with the dialog. Values set
 * after the first show are not applied, because that copy runs once in onCreate. show() centers
 * the window with a transparent background at four fifths of the screen width.
 */
package com.rallaria.appocr.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.rallaria.appocr.R

class CustomPromptDialog(context: Context) : AlertDialog(context) {

    /**
     * Stays null unless set, and while it is null both buttons do nothing when tapped.
     */
    private var onButtonClickListener: OnButtonClickListener? = null
    /**
     * Defaults to empty, so an unset title, message or button label shows as blank text.
     */
    private var title = ""
    private var content = ""
    private var positiveButton = ""
    private var negativeButton = ""

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener): CustomPromptDialog {
        this.onButtonClickListener = onButtonClickListener
        return this
    }

    fun setTitle(title: String): CustomPromptDialog {
        this.title = title
        return this
    }

    fun setContent(content: String): CustomPromptDialog {
        this.content = content
        return this
    }

    fun setPositiveButton(positiveButton: String): CustomPromptDialog {
        this.positiveButton = positiveButton
        return this
    }

    fun setNegativeButton(negativeButton: String): CustomPromptDialog {
        this.negativeButton = negativeButton
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_custom_promat_dialog)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        findViewById<MaterialButton>(R.id.positive)!!.setOnClickListener {
            onButtonClickListener?.onPositiveClick(this)
        }
        findViewById<MaterialButton>(R.id.negative)!!.setOnClickListener {
            onButtonClickListener?.onNegativeClick(this)
        }
        findViewById<MaterialButton>(R.id.negative)!!.text = negativeButton
        findViewById<MaterialButton>(R.id.positive)!!.text = positiveButton
        findViewById<AppCompatTextView>(R.id.dialogContent)!!.text = content
        findViewById<AppCompatTextView>(R.id.dialogTitle)!!.text = title
        findViewById<AppCompatTextView>(R.id.dialogContent)!!
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Let the soft keyboard appear in the dialog
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                }
            }
    }

    override fun show() {
        super.show()
        val dm = DisplayMetrics()
        // Reads the display size in pixels. Only widthPixels is used, to size the window below.
        window!!.windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        window!!.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Integer division keeps the width whole: 1440 px gives 1440 - 288 = 1152 px.
        window!!.setLayout(screenWidth - screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface OnButtonClickListener {
        fun onPositiveClick(dialog: DialogInterface)
        fun onNegativeClick(dialog: DialogInterface)
    }

}
