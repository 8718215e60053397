/*
 * A modal input dialog with a title, an editable text field prefilled with content, and positive
 * and negative buttons, configured through chained setters before it is shown. The setters only
 * store values. onCreate inflates the layout, and initView copies the values into the views once,
 * so later setter calls do not change an open dialog. The positive click reads the field's current
 * text, trims it and hands it to the listener along with the dialog, while the negative click
 * passes only the dialog. show() centers the window at four fifths of the screen width.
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
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.rallaria.appocr.R

class CustomDialog(context: Context) : AlertDialog(context) {

    private var onButtonClickListener: OnButtonClickListener? = null
    private var title = ""
    private var content = ""
    private var positiveButton = ""
    private var negativeButton = ""

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener): CustomDialog {
        this.onButtonClickListener = onButtonClickListener
        return this
    }

    fun setTitle(title: String): CustomDialog {
        this.title = title
        return this
    }

    fun setContent(content: String): CustomDialog {
        this.content = content
        return this
    }

    fun setPositiveButton(positiveButton: String): CustomDialog {
        this.positiveButton = positiveButton
        return this
    }

    fun setNegativeButton(negativeButton: String): CustomDialog {
        this.negativeButton = negativeButton
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog)
        // Neither a back press nor a tap outside dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        findViewById<MaterialButton>(R.id.positive)!!.setOnClickListener {
            // The text is read at click time, so it reflects the user's edits. trim drops leading
            // and trailing whitespace, so "  note " arrives as "note".
            onButtonClickListener?.onPositiveClick(this,
                findViewById<AppCompatEditText>(R.id.dialogContent)!!.text.toString().trim())
        }
        findViewById<MaterialButton>(R.id.negative)!!.setOnClickListener {
            onButtonClickListener?.onNegativeClick(this)
        }
        findViewById<MaterialButton>(R.id.negative)!!.text = negativeButton
        findViewById<MaterialButton>(R.id.positive)!!.text = positiveButton
        findViewById<AppCompatEditText>(R.id.dialogContent)!!.setText(content)
        // Puts the cursor after the prefilled text, for example at index 5 for "hello", so typing
        // appends to it.
        findViewById<AppCompatEditText>(R.id.dialogContent)!!.setSelection(content.length)
        findViewById<AppCompatTextView>(R.id.dialogTitle)!!.text = title
        findViewById<AppCompatEditText>(R.id.dialogContent)!!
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
        window!!.windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        window!!.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Integer division: a 1080 px wide screen gives 1080 - 1080 / 5 = 864 px.
        window!!.setLayout(screenWidth - screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface OnButtonClickListener {
        fun onPositiveClick(dialog: DialogInterface, content: String)
        fun onNegativeClick(dialog: DialogInterface)
    }

}
