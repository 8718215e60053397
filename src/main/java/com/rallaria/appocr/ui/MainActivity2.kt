/*
 * Main screen that photographs text, sends the photo for recognition, shows the returned words in
 * an editable field, and keeps each result as a history record. The camera card stores an output
 * path in mAbsolutePath and starts CameraActivity. onActivityResult passes that path to
 * RecognizeService, which calls back onResult. onResult parses the JSON with Gson, lays out the
 * text according to two preferences, shows the photo with Glide and inserts a HistoryRecordEntity
 * through MainViewModel. onPause writes later edits back to that record and, if autoSave is on,
 * writes a .txt file named after the photo.
 */
package com.rallaria.appocr.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.ui.camera.CameraActivity
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.rallaria.appocr.R
import com.rallaria.appocr.REQUEST_CODE_ACCURATE
import com.rallaria.appocr.REQUEST_CODE_GENERAL_WEBIMAGE
import com.rallaria.appocr.SHARED_PREFERENCES_NAME
import com.rallaria.appocr.model.OCRModel
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.utils.FileUtil
import com.rallaria.appocr.utils.RecognizeService
import com.rallaria.appocr.viewmodel.MainViewModel
import com.rallaria.appocr.widget.CustomAgreementDialog
import com.rallaria.appocr.widget.CustomLoadingDialog
import uk.co.senab.photoview.PhotoView
import java.io.File

/**
 * Implementing RecognizeService.ServiceListener is what routes recognition results to onResult;
 * the layout is passed to the constructor, so there is no setContentView call.
 */
class MainActivity2 : AppCompatActivity(R.layout.app_bar_main), RecognizeService.ServiceListener {

    /**
     * Assigned in onCreate; later calls go through ?. so they are skipped if it is still null.
     */
    private var mainViewModel: MainViewModel? = null
    /**
     * Lazy, so the preferences are opened only once the activity has a context; this one file
     * holds the "autoSave", "show", "splicingResult" and "paragraphMode" keys.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE) }
    /**
     * True while the floating menu is expanded; the fab sets it and dispatchTouchEvent clears it.
     */
    private var isExpand = false
    /**
     * Read again in onPause, so a change made on the settings screen applies on the next pause.
     */
    private var autoSave = false
    private var createTime: Long = 0L
    /**
     * Path segments of the last recognised photo, whose last element is the file name; it stays
     * empty until the first onResult, so saveTxt returns false before then.
     */
    private var split: List<String> = listOf()
    /**
     * The record inserted by the latest onResult; onPause compares the field's text against it.
     */
    private var historyRecordEntity: HistoryRecordEntity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        autoSave = sharedPreferences.getBoolean("autoSave", false)

        // The token arrives asynchronously and is stored in token and hasGotToken.
        initAccessToken()

        // The agreement dialog appears on every launch until its positive button stores "show" as
        // true.
        if (!sharedPreferences.getBoolean("show", false)) {
            agreementDialog()
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // Any progress above 0 counts as expanded, so a tap during the opening animation
            // collapses both layouts.
            if (findViewById<MotionLayout>(R.id.motionLayout).progress > 0f) {
                isExpand = false
                findViewById<MotionLayout>(R.id.motionLayout).transitionToStart()
                findViewById<MotionLayout>(R.id.floatingMotionLayout).transitionToStart()
            } else {
                isExpand = true
                findViewById<MotionLayout>(R.id.motionLayout).transitionToEnd()
                findViewById<MotionLayout>(R.id.floatingMotionLayout).transitionToEnd()
            }
        }

        // The text is trimmed, so whitespace-only content counts as empty and returns before the
        // clipboard is touched.
        findViewById<CardView>(R.id.imageView1).setOnClickListener { view ->
            val sequence = findViewById<AppCompatEditText>(R.id.content).text.toString().trim()
            if (TextUtils.isEmpty(sequence)) {
                Snackbar.make(view, "没有内容可复制", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                val manager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("识别内容", sequence)
                manager.setPrimaryClip(clipData)
            }
            Snackbar.make(view, "复制成功", Snackbar.LENGTH_SHORT).show()
        }

        // Only checks that the text is not blank; the intent carries no extras.
        findViewById<CardView>(R.id.imageView3).setOnClickListener {
            val text = findViewById<AppCompatEditText>(R.id.content).text.toString()
            if (TextUtils.isEmpty(text.trim())) {
                Snackbar.make(it, "没有内容可翻译", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(Intent(this@MainActivity2, TranslationActivity::class.java))
        }

        findViewById<CardView>(R.id.imageView2).setOnClickListener {
            // Kept in a field because onActivityResult and onResult read this same path after the
            // camera returns.
            mAbsolutePath = FileUtil.getSaveFile(application)?.absolutePath.toString()
            val intent = Intent(this@MainActivity2, CameraActivity::class.java).apply {
                putExtra("outputFilePath", mAbsolutePath)
                putExtra("contentType", "general")
            }
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }

        // The text field stays disabled until the first successful recognition turns it on.
        setEditTextState(false)

        // The proofreader and fullscreen handlers are inverses: one shows the group and hides the
        // two views, the other reverses all three.
        findViewById<TextView>(R.id.proofreader).setOnClickListener {
            findViewById<TextView>(R.id.proofreader).visibility = View.GONE
            findViewById<ImageView>(R.id.expanded).visibility = View.GONE
            findViewById<Group>(R.id.group).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.fullscreen).setOnClickListener {
            findViewById<TextView>(R.id.proofreader).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.expanded).visibility = View.VISIBLE
            findViewById<Group>(R.id.group).visibility = View.GONE
        }
    }

    private var mAbsolutePath: String = ""

    /**
     * 设置EditText的状态
     */
    private fun setEditTextState(editor: Boolean) {
        // All three flags change together, so with false the field can be neither focused nor
        // edited.
        with(findViewById<AppCompatEditText>(R.id.content)) {
            isFocusable = editor
            isFocusableInTouchMode = editor
            isEnabled = editor
        }
    }

    /**
     * 保存文件
     */

    private fun saveTxt(): Boolean {
        val content = findViewById<AppCompatEditText>(R.id.content)
        // Empty text, no photo name (none recognised since this screen was created), or a missing
        // external files directory, returns false, and the caller then shows no success message.
        if (content.text.toString().isEmpty()) {
            return false
        }
        // Takes the file name and drops ".jpg": for a photo path ending in "123.jpg", baseName is
        // "123" and the file becomes "<documents dir>/123.txt".
        val baseName = split.lastOrNull()?.replace(".jpg", "") ?: return false
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath ?: return false
        val path = "$dir/$baseName.txt"
        val file = File(path)
        // mkdir creates only the last directory level.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdir()
        }

        // writeText replaces any existing file with the same name, so saving twice keeps only the
        // latest text.
        file.writeText(content.text.toString())
        return true
    }

    /**
     * Passes the on-screen centre x and top y of the tapped view, with half its width as start
     * radius and 1920 as end radius; for a view at x=1000 that is 96 wide, x is 1048 and
     * start_radius is 48.
     */
    private fun startAct(v: View) {
        val location = IntArray(2);
        v.getLocationOnScreen(location);
        val x: Int = location[0];
        val y: Int = location[1];
        val starter = Intent(this, SettingsActivity::class.java).apply {
            putExtra("x", x + v.width / 2);
            putExtra("y", y);
            putExtra("start_radius", v.width / 2);
            putExtra("end_radius", 1920);
        }
        startActivity(starter);
    }

    /**
     * 识别结果
     */
    override fun onResult(result: String?, code: Int?) {
        val content = findViewById<AppCompatEditText>(R.id.content)
        // A null code marks a failed recognition; it is checked before the result text.
        if (null == code) {
            content.hint = "识别出错了，重新扫描一下吧"
            return
        }
        if (null == result || result.isEmpty()) {
            content.hint = "这次没有扫出来结果，重新扫描一下吧"
            return
        }
        // Both settings default to true when they have never been stored.
        val splicingResult = sharedPreferences.getBoolean("splicingResult", true)
        val paragraphMode = sharedPreferences.getBoolean("paragraphMode", true)
        val ocrModel = Gson().fromJson(result, OCRModel::class.java)
        if (null == ocrModel || ocrModel.words_result_num == 0) {
            content.hint = "这次没有扫出来结果，重新扫描一下吧"
            return
        }

        // With splicing off, the field is cleared so the new result replaces the old text; with it
        // on, the new words are appended.
        if (!splicingResult) {
            content.setText("")
        }

        if (paragraphMode) {
            // The smallest and largest left edge across all lines decide whether indentation
            // exists; lines with no location fall back to sentinels so they never win.
            val maxLeft = ocrModel.words_result?.maxBy { it?.location?.left ?: Int.MIN_VALUE }?.location?.left
            val minLeft = ocrModel.words_result?.minBy { it?.location?.left ?: Int.MAX_VALUE }?.location?.left

            ocrModel.words_result?.forEach {
                val location = it?.location
                if (null == location) {
                    // Lines without a location are appended as they stand, each ending in a
                    // newline.
                    content.append(it?.words + "\n")
                } else {
                    // Indentation counts only when the spread exceeds 15. With lefts 20, 20 and
                    // 60, max 60 > 35, so the third line starts a new paragraph with two
                    // full-width spaces. With lefts 20 and 30, 30 > 35 is false, so the lines are
                    // simply joined.
                    if (maxLeft!! > minLeft!! + 15) {
                        if (location.left > minLeft + 15) {
                            content.append("\n　　${it.words}")
                        } else {
                            content.append(it.words)
                        }
                    } else {
                        content.append(it.words)
                    }
                }
            }
        } else {
            // Without paragraph mode the lines are joined with no separator at all.
            ocrModel.words_result?.forEach {
                content.append(it?.words)
            }
        }

        setEditTextState(true)
        // Moves the cursor to the end of the now editable text.
        content.setSelection(content.length())
        createTime = System.currentTimeMillis()
        // The image is loaded from filesDir using only the last path segment, not from the full
        // mAbsolutePath.
        split = mAbsolutePath.split("/")
        Glide.with(this)
            .load(File("${filesDir.absolutePath}/${split.last()}"))
            .into(findViewById<PhotoView>(R.id.photoView))

        historyRecordEntity = HistoryRecordEntity(
            content.text.toString(),
            createTime,
            null,
            0,
            split.last()
        )
        // Each successful recognition inserts a new record; later edits update this same instance
        // in onPause.
        mainViewModel?.insert(historyRecordEntity!!)
    }

    override fun onPause() {
        super.onPause()
        autoSave = sharedPreferences.getBoolean("autoSave", false)
        // The record is updated only when the field's text differs from its stored content.
        if (null != historyRecordEntity) {
            val record = historyRecordEntity!!
            if (record.content != findViewById<AppCompatEditText>(R.id.content).text.toString()) {
                record.content = findViewById<AppCompatEditText>(R.id.content).text.toString()
                mainViewModel?.update(record)
            }
        }
        if (autoSave) {
            // The return value is ignored here, so an automatic save shows no message.
            saveTxt()
        }
    }


    /**
     * Set only by the token success callback.
     */
    private var hasGotToken = false
    private var token = ""

    private fun initAccessToken() {
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                token = accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                // On failure the error is only printed, and hasGotToken stays false.
                error.printStackTrace()
            }
        }, applicationContext)
    }

    /**
     *用户协议和用户隐私协议
     */
    private fun agreementDialog() {
        // Accepting stores "show"; cancelling finishes the activity; each policy link opens
        // WebViewActivity with a bundle holding a title and a local asset URL.
        CustomAgreementDialog(this)
                .setTitle("用户协议及隐私政策声明")
                .setContent("　　我们非常重视您的个人信息和隐私保护，为了更好的保障您的个人权益，" +
                        "在您使用我们产品前。请您认真阅读《用户使用协议》和《用户隐私政策》的全部内容，" +
                        "同意并接受全部条款后开始使用我们的产品和服务。")
                .setNegativeButton("取消")
                .setPositiveButton("确定")
                .setOnButtonClickListener(object : CustomAgreementDialog.OnButtonClickListener {
                    override fun onPositiveClick(dialog: DialogInterface) {
                        dialog.dismiss()
                        sharedPreferences.edit()
                            .putBoolean("show", true).apply()
                    }

                    override fun onNegativeClick(dialog: DialogInterface) {
                        dialog.dismiss()
                        finish()
                    }

                    override fun onUserAgreementClick(dialog: DialogInterface) {
                        val bundle = Bundle()
                        bundle.putString("title", "用户使用协议")
                        bundle.putString("url", "file:///android_asset/user/user_registration.html")
                        startActivity(Intent(this@MainActivity2, WebViewActivity::class.java)
                                .also {
                                    it.putExtra("bundle", bundle)
                                })
                    }

                    override fun onUserPrivacyClick(dialog: DialogInterface) {
                        val bundle = Bundle()
                        bundle.putString("title", "用户隐私政策")
                        bundle.putString("url", "file:///android_asset/user/privacy_policy.html")
                        startActivity(Intent(this@MainActivity2, WebViewActivity::class.java)
                                .also {
                                    it.putExtra("bundle", bundle)
                                })
                    }
                }).show()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 拍照完成回调，进行文字识别
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            val dialog = CustomLoadingDialog(this)
            RecognizeService.recAccurate(
                this@MainActivity2,
                mAbsolutePath,
                this,
                dialog
            )
        } else if (requestCode == REQUEST_CODE_GENERAL_WEBIMAGE && resultCode == RESULT_OK) {
            RecognizeService.recWebimage(
                this@MainActivity2,
                mAbsolutePath,
                this
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked; when it is granted, the token request is repeated.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initAccessToken()
        } else {
            Toast.makeText(
                applicationContext,
                "需要android.permission.READ_PHONE_STATE",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val item = menu.findItem(R.id.action_more)

        // The action view's button bypasses onOptionsItemSelected and opens settings through
        // startAct.
        item.actionView?.findViewById<AppCompatImageButton>(R.id.imageButton)?.also {
            it.setOnClickListener {
                startAct(it)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when {
            // action_settings opens HistoryActivity.
            item.itemId == R.id.action_settings -> {
                startActivity(Intent(this, HistoryActivity::class.java))
                return true
            }
            item.itemId == R.id.action_save -> {
                // The snackbar appears only when saveTxt reports that a file was written.
                if (saveTxt()) {
                    Snackbar.make(findViewById<AppCompatEditText>(R.id.content), "保存成功", Snackbar.LENGTH_SHORT).show()
                }
                return true
            }
            item.itemId == R.id.action_txt_list -> {
                startActivity(Intent(this, TxtListActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Any finger release anywhere collapses an expanded menu; the event is still passed on, so
        // the touched view receives it as well.
        if (null != ev && ev.action == MotionEvent.ACTION_UP) {
            if (isExpand) {
                findViewById<MotionLayout>(R.id.motionLayout)?.transitionToStart()
                findViewById<MotionLayout>(R.id.floatingMotionLayout)?.transitionToStart()
                isExpand = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放内存资源
        OCR.getInstance(this).release()
    }

    /**
     * Because the camera request code reuses REQUEST_CODE_ACCURATE, onActivityResult sends camera
     * results to recAccurate.
     */
    companion object {
        // 相机扫描
        private const val REQUEST_CODE_CAMERA = REQUEST_CODE_ACCURATE
    }
}
