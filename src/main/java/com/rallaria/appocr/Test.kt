/*
 * Shows a zoomable image loaded from the network, and lets a tap on a text view toggle that image
 * between shown and gone.
 */
package com.rallaria.appocr

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide

import uk.co.senab.photoview.PhotoView

class Test : AppCompatActivity(R.layout.test2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Glide.with(this)
            .load("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1595445586175&di=143924e14fb106fd182a18c4c07b4c6a&imgtype=0&src=http%3A%2F%2Fa3.att.hudong.com%2F14%2F75%2F01300000164186121366756803686.jpg")
            .into(findViewById<PhotoView>(R.id.recyclerView2))
        popupWindow()
    }

    private fun popupWindow() {
        findViewById<TextView>(R.id.text).setOnClickListener {
            findViewById<PhotoView>(R.id.recyclerView2).let {
                it.visibility = if(it.visibility==View.VISIBLE)View.GONE else View.VISIBLE
            }

            // Here it is the tapped text view, not the image, so the label hides itself after the
            // first tap and cannot be tapped again.
            it.visibility = View.GONE
        }
    }
}
