/*
 * A non-cancelable loading dialog that shows a loading layout with an optional message. setContent
 * must be called before the first show, because initView reads the message once in onCreate. If it
 * is never set, the layout's own text stays and only its color is changed.
 */
package com.rallaria.appocr.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.rallaria.appocr.R

class CustomLoadingDialog(context: Context) : AlertDialog(context) {

    private var content: String? = null

    fun setContent(content: String): CustomLoadingDialog {
        this.content = content
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lottie_loading)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        if (content != null) {
            findViewById<TextView>(R.id.text)!!.text = content.toString()
        }
        findViewById<TextView>(R.id.text)!!.setTextColor(Color.parseColor("#00A6AC"))
    }

    override fun show() {
        super.show()
        window!!.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Unlike the other dialogs here, the window wraps its content in both directions instead
        // of taking a fraction of the screen width.
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
