/*
 * Shows a splash layout full screen with a translucent navigation bar for two seconds. It then
 * opens MainActivity2 and finishes itself, so back does not return here. Both steps are delayed
 * posts on one handler.
 */
package com.rallaria.appocr.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.rallaria.appocr.R

class SplashActivity : AppCompatActivity() {

    /**
     * With no looper argument it posts to the looper of the creating thread, here the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_splash)

        // At 1500 ms, half a second before the hand-off, full screen is lifted so the status bar
        // is back before the next screen opens.
        handler.postDelayed(object : Runnable {
            override fun run() {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                )
            }
        }, 1500)

        handler.postDelayed(object : Runnable {
            override fun run() {
                startActivity(Intent(this@SplashActivity, MainActivity2::class.java))
                finish()
            }
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving before the hand-off (back) cancels it, so the main screen does not open after.
        handler.removeCallbacksAndMessages(null)
    }
}
