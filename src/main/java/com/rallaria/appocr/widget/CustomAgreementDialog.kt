/*
 * A modal agreement dialog with a title, a body text, two buttons and two tappable links, whose
 * texts and click handler are supplied through chained setters before it is shown. Each setter
 * only stores a value in a field and returns the dialog, so calls can be chained. onCreate then
 * inflates the layout, and initView copies the stored strings into the views and wires the four
 * clicks to the listener. Because that copy happens once in onCreate, which runs on the first
 * show, setter calls made afterwards do not change what is displayed. show() centers the window
 * and sizes it to four fifths of the screen width.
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
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.rallaria.appocr.R

class CustomAgreementDialog(context: Context) : AlertDialog(context) {

    /**
     * Null until set; with no listener the four clicks do nothing. Each callback receives this
     * dialog, so the receiver can dismiss it.
     */
    private var onButtonClickListener: OnButtonClickListener? = null
    /**
     * Empty strings are the defaults, so any text that is not set leaves its view blank.
     */
    private var title = ""
    private var content = ""
    private var positiveButton = ""
    private var negativeButton = ""

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener): CustomAgreementDialog {
        this.onButtonClickListener = onButtonClickListener
        return this
    }

    fun setTitle(title: String): CustomAgreementDialog {
        this.title = title
        return this
    }

    fun setContent(content: String): CustomAgreementDialog {
        this.content = content
        return this
    }

    fun setPositiveButton(positiveButton: String): CustomAgreementDialog {
        this.positiveButton = positiveButton
        return this
    }

    fun setNegativeButton(negativeButton: String): CustomAgreementDialog {
        this.negativeButton = negativeButton
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_custom_agreement_dialog)
        // Back presses and taps outside do not dismiss the dialog, so closing it is left to
        // whoever handles the button callbacks through the passed dialog.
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
        findViewById<TextView>(R.id.userAgreement)!!.setOnClickListener {
            onButtonClickListener?.onUserAgreementClick(this)
        }
        findViewById<TextView>(R.id.userPrivacy)!!.setOnClickListener {
            onButtonClickListener?.onUserPrivacyClick(this)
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
        window!!.windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        window!!.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is the screen width minus a fifth of it, using integer division: 1080 px gives
        // 1080 - 216 = 864 px. The height follows the content.
        window!!.setLayout(screenWidth - screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface OnButtonClickListener {
        fun onPositiveClick(dialog: DialogInterface)
        fun onNegativeClick(dialog: DialogInterface)
        fun onUserPrivacyClick(dialog: DialogInterface)
        fun onUserAgreementClick(dialog: DialogInterface)
    }

}
