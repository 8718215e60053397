/*
 * Loads one history record, either from newData or the one whose id came in the intent, shows its
 * text and sends it with the chosen languages to a translation service through Retrofit. Each
 * request carries an MD5 signature over appId, text, salt and appKey, which the observers compute
 * before calling toTranslation. Replies arrive asynchronously and replace the output text, one
 * translated segment per line. Language sheets, a copy button and the home item complete the
 * screen.
 */
package com.rallaria.appocr.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.baidu.ocr.sdk.utils.Util
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.rallaria.appocr.R
import com.rallaria.appocr.TAG
import com.rallaria.appocr.interfaces.OnClickListener
import com.rallaria.appocr.model.TranslationModel
import com.rallaria.appocr.network.ApiService
import com.rallaria.appocr.network.RetrofitManager
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.viewmodel.MainViewModel
import com.rallaria.appocr.widget.BottomSheetFragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a recognised text and its translation. The two bottom sheets report language picks back
 * through onClick, and every pick translates the text again once there is one.
 */
class TranslationActivity : AppCompatActivity(R.layout.activity_translation),
    OnClickListener {

    private var mainViewModel: MainViewModel? = null
    private var fromSheet: BottomSheetFragment? = null
    private var toSheet: BottomSheetFragment? = null
    /**
     * q and sign must be assigned before toTranslation() runs. Only the observers below assign
     * them, and only once a record has arrived.
     */
    private lateinit var q: String
    private val appId = "YOUR_APP_ID"
    private val appKey = "YOUR_APP_KEY"
    /**
     * Depends only on appId, q, salt and appKey, so changing from or to keeps it valid and only a
     * new text needs a new signature.
     */
    private lateinit var sign: String
    /**
     * Language codes sent with each request; they start as "auto" and "en", and onClick replaces
     * them with the tag of the picked entry.
     */
    private var from = "auto"
    private var to = "en"
    private var salt = "123"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        findViewById<TextView>(R.id.toEdit).movementMethod =
            ScrollingMovementMethod.getInstance()
        // -1 means no id was passed; it decides which of the two observers below is registered, so
        // only one of them feeds the screen.
        val id = intent.getIntExtra("id", -1)
        // A sheet that was showing when the screen was recreated comes back from the fragment
        // manager and is used again.
        fromSheet = supportFragmentManager.findFragmentByTag("fromBottomSheet") as BottomSheetFragment? ?: BottomSheetFragment(true, this)
        toSheet = supportFragmentManager.findFragmentByTag("toBottomSheet") as BottomSheetFragment? ?: BottomSheetFragment(false, this)
        findViewById<ImageView>(R.id.translation).setOnClickListener {
        }
        findViewById<TextView>(R.id.fromText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fromSheet?.show(supportFragmentManager, "fromBottomSheet")
            }
        })
        findViewById<TextView>(R.id.toText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                toSheet?.show(supportFragmentManager, "toBottomSheet")
            }
        })
        findViewById<AppCompatImageButton>(R.id.copy).setOnClickListener(object :
            View.OnClickListener {
            // Copies the trimmed translation; output of only whitespace counts as empty and just
            // shows a snackbar.
            override fun onClick(v: View?) {
                val translation = findViewById<TextView>(R.id.toEdit).text.toString().trim()
                if (TextUtils.isEmpty(translation)) {
                    Snackbar.make(findViewById<DrawerLayout>(R.id.drawerLayout), "没有内容可复制", BaseTransientBottomBar.LENGTH_SHORT).show()
                    return
                }
                val clipboardManager =
                    getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(ClipData.newPlainText("翻译内容", translation))
                Snackbar.make(
                    v as View,
                    "复制成功",
                    BaseTransientBottomBar.LENGTH_SHORT
                )
                    .show()

            }
        })
        if (id == -1) {
            // Follows newData, so each change that carries a record resets the source text and
            // sends another request.
            mainViewModel?.newData?.observe(this, object : Observer<HistoryRecordEntity> {
                override fun onChanged(t: HistoryRecordEntity?) {
                    // Null while there is no record: nothing to translate yet.
                    q = t?.content ?: return
                    findViewById<TextView>(R.id.fromEdit).text = q
                    sign =
                        Util.md5(appId + q + salt + appKey)
                    toTranslation()
                }

            })
        }
        if (id != -1) {
            // Follows the record with this id; each update to it translates again.
            mainViewModel?.queryEntityForId(id)?.observe(this, object : Observer<HistoryRecordEntity> {
                override fun onChanged(t: HistoryRecordEntity?) {
                    q = t?.content ?: return
                    findViewById<TextView>(R.id.fromEdit).text = q
                    sign =
                        Util.md5(appId + q + salt + appKey)
                    toTranslation()
                }

            })
        }
    }

    /**
     * Called by either sheet with a language entry: the entry's text becomes the shown label and
     * its tag the code, so every entry needs both; an entry tagged "en" picked in the target sheet
     * sets to = "en".
     */
    override fun onClick(view: View, from: Boolean) {
        val label = (view as TextView).text
        val code = view.tag.toString()
        if (from) {
            fromSheet?.dismiss()
            findViewById<TextView>(R.id.fromText).text = label
            this.from = code
        } else {
            toSheet?.dismiss()
            findViewById<TextView>(R.id.toText).text = label
            to = code
        }
        // Before a record has arrived there is no text yet; the picked language applies to it.
        if (::q.isInitialized) toTranslation()
    }

    /**
     * Builds the ApiService on each call and enqueues the request, so it returns before any reply;
     * Retrofit delivers the callbacks on the main thread on Android.
     */
    private fun toTranslation() {
        RetrofitManager.getInstance().create(ApiService::class.java)
            .translation(
                q,
                from, to, appId, salt, sign
            )
            .enqueue(object : Callback<TranslationModel> {
                // A failed request is only logged, and the previous translation stays on screen.
                override fun onFailure(call: Call<TranslationModel>, t: Throwable) {
                    Log.e(TAG, t.message.toString())
                }

                override fun onResponse(
                    call: Call<TranslationModel>,
                    response: Response<TranslationModel>
                ) {
                    // A null body, as for an error status, leaves the output untouched; otherwise
                    // it is cleared and each segment's dst appended with a newline, so two
                    // segments give two lines.
                    response.body()?.let {
                        findViewById<TextView>(R.id.toEdit).text = ""
                        it.trans_result?.forEach { result ->
                            findViewById<TextView>(R.id.toEdit).append("${result?.dst}\n")
                        }
                    }
                }

            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Unlike the settings screen, home here finishes at once with no animation.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
