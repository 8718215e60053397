/*
 * Main screen of the OCR app: choosing a recognition type in the navigation drawer opens the SDK's
 * CameraActivity, which saves the photo to mAbsolutePath, under a request code that names the
 * recognizer. onActivityResult maps that request code to a RecognizeService call on the same file,
 * with this activity as the listener, and onResult parses the returned JSON into OCRModel, writes
 * the text into the content box and inserts a history row through MainViewModel. mAbsolutePath is
 * the shared state that ties these steps together: it is set on each drawer selection, read when
 * the camera returns, and split in onResult to get the image name that saveTxt later uses as the
 * text file name. onPause writes edits back to the latest history row and may save a txt file, the
 * token is requested in onCreate, and the OCR instance is released in onDestroy.
 */
package com.rallaria.appocr.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.ui.camera.CameraActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.rallaria.appocr.R
import com.rallaria.appocr.REQUEST_CODE_ACCURATE
import com.rallaria.appocr.REQUEST_CODE_BANKCARD
import com.rallaria.appocr.REQUEST_CODE_BUSINESSCARD
import com.rallaria.appocr.REQUEST_CODE_BUSINESS_LICENSE
import com.rallaria.appocr.REQUEST_CODE_DRIVING_LICENSE
import com.rallaria.appocr.REQUEST_CODE_GENERAL_ENHANCED
import com.rallaria.appocr.REQUEST_CODE_GENERAL_WEBIMAGE
import com.rallaria.appocr.REQUEST_CODE_HANDWRITING
import com.rallaria.appocr.REQUEST_CODE_LICENSE_PLATE
import com.rallaria.appocr.REQUEST_CODE_PASSPORT
import com.rallaria.appocr.REQUEST_CODE_PICK_IMAGE_BACK
import com.rallaria.appocr.REQUEST_CODE_PICK_IMAGE_FRONT
import com.rallaria.appocr.REQUEST_CODE_RECEIPT
import com.rallaria.appocr.REQUEST_CODE_VATINVOICE
import com.rallaria.appocr.REQUEST_CODE_VEHICLE_LICENSE
import com.rallaria.appocr.SHARED_PREFERENCES_NAME
import com.rallaria.appocr.model.OCRModel
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.utils.FileUtil
import com.rallaria.appocr.utils.RecognizeService
import com.rallaria.appocr.viewmodel.MainViewModel
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.SimpleDateFormat

class MainActivity : AppCompatActivity(R.layout.activity_main), RecognizeService.ServiceListener {

    // 是否已获取到token
    private var hasGotToken = false

    /**
     * Output image path for the camera, recomputed on every drawer selection and read later by
     * onActivityResult and onResult. Because it is built with a string template, a null save file
     * becomes the literal text "null".
     */
    var mAbsolutePath = ""

    //当前时间戳
    private var createTime: Long = 0

    /**
     * Path segments of mAbsolutePath from the last successful recognition. The last element is the
     * image file name. The list stays empty until the first success, which makes saveTxt return
     * early.
     */
    private var split: List<String> = listOf()
    /**
     * The history row inserted for the latest successful result. onPause compares its content with
     * the text box so that manual edits are written back.
     */
    private var historyRecordEntity: HistoryRecordEntity? = null

    /**
     * True while the side panel motion layouts have been sent to their end state.
     * dispatchTouchEvent reads it to collapse the panel on the next touch release.
     */
    private var isExpand = false

    private var mainViewModel: MainViewModel? = null
    /**
     * Filled from the access token callback in initAccessToken.
     */
    private var token: String = ""
    /**
     * Lazy, so it is evaluated on first use in onCreate, after the activity has a context, and not
     * during construction.
     */
    private val sharedPreferences by lazy { getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE) }

    //是否自动保存为txt
    private var autoSave = false


    /**
     * Wires up every UI listener, reads the autoSave preference and starts the asynchronous token
     * request. The drawer items only launch the camera; recognition itself starts later, in
     * onActivityResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installing the toolbar as the action bar is what lets the menu from onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(toolbar)

        // ViewModelProvider returns the same MainViewModel for this activity across configuration
        // changes.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        autoSave = sharedPreferences.getBoolean("autoSave", false)

        // The token arrives later through the listener, so this call does not block onCreate.
        initAccessToken()

        //拉起和隐藏侧边操作部分
        fab.setOnClickListener {
            // Any progress above 0 counts as expanded, so a tap in the middle of a transition
            // sends both layouts back to the start.
            if (motionLayout.progress > 0) {
                isExpand = false
                motionLayout.transitionToStart()
                floatingMotionLayout.transitionToStart()
            } else {
                isExpand = true
                motionLayout.transitionToEnd()
                floatingMotionLayout.transitionToEnd()
            }
        }
        //打开侧滑菜单
        toolbar.setNavigationOnClickListener {
            drawerLayout.open()
        }
        // The settings icon sits in the first header view of the drawer. The icon's own view is
        // passed on so that startAct can send its on-screen position.
        navView.getHeaderView(0).findViewById<ImageView>(R.id.setting).setOnClickListener {
            startAct(it)
        }
        //复制内容
        imageView1.setOnClickListener {
            // Trimming before the check treats whitespace-only text as empty, and the copied text
            // has no leading or trailing blanks.
            val s = content.text.toString().trim()
            if (TextUtils.isEmpty(s)) {
                Snackbar.make(drawerLayout, "没有内容可复制", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("识别内容", s)
            clipboardManager.setPrimaryClip(clipData)
            Snackbar.make(drawerLayout, "复制成功", Snackbar.LENGTH_SHORT).show()
        }
        //翻译
        imageView3.setOnClickListener {
            // Only the trimmed copy is checked. The text is not put in the intent, so
            // TranslationActivity receives no extras from here.
            val s = content.text.toString()
            if (TextUtils.isEmpty(s.trim())) {
                Snackbar.make(drawerLayout, "没有内容可翻译", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startActivity(Intent(this, TranslationActivity::class.java))
        }
        //保存为txt文档
        imageView2.setOnClickListener {
            // saveTxt gives no feedback, so this button shows nothing on success or when it
            // returns early.
            saveTxt()
        }
        //侧滑事件
        navView.setNavigationItemSelectedListener { item ->
            item.isChecked = true
            // The toolbar shows the chosen recognition type until another item is picked.
            toolbar.title = item.title.toString()
            drawerLayout.close()
            // Recomputed before each launch, so the camera always writes to the current save file
            // and onActivityResult reads that same path.
            mAbsolutePath = "${FileUtil.getSaveFile(application)?.absolutePath}"
            // The request code, not contentType, decides which recognizer runs in
            // onActivityResult. Several items share contentType "general" and differ only by code,
            // e.g. REQUEST_CODE_ACCURATE is accurate text and REQUEST_CODE_GENERAL_ENHANCED is text
            // with rare characters.
            when (item.itemId) {
                // Dialog position 0 scans the front of the ID card and every other position scans
                // the back. The positive and negative buttons have no listener and only close the
                // dialog.
                R.id.nav_id_card -> {
                    AlertDialog.Builder(this)
                        .setTitle("选择相应识别条件")
                        .setItems(R.array.idCardItem) { _: DialogInterface, pos: Int ->
                            if (pos == 0) {
                                // The front side uses REQUEST_CODE_PICK_IMAGE_FRONT, which
                                // onActivityResult turns into the side string "front". The two
                                // native flags are set only for ID card capture.
                                val intent = Intent(this, CameraActivity::class.java)
                                intent.putExtra("outputFilePath", mAbsolutePath)
                                intent.putExtra("nativeEnable", true)
                                intent.putExtra("nativeEnableManual", true)
                                intent.putExtra(
                                    "contentType",
                                    "IDCardFront"
                                )
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_PICK_IMAGE_FRONT
                                )
                            } else {
                                // The back side uses REQUEST_CODE_PICK_IMAGE_BACK, which
                                // onActivityResult maps to the side string "back".
                                val intent = Intent(this, CameraActivity::class.java)
                                intent.putExtra("outputFilePath", mAbsolutePath)
                                intent.putExtra("nativeEnable", true)
                                intent.putExtra("nativeEnableManual", true)
                                intent.putExtra(
                                    "contentType",
                                    "IDCardBack"
                                )
                                startActivityForResult(
                                    intent,
                                    REQUEST_CODE_PICK_IMAGE_BACK
                                )
                            }
                        }
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", null)
                        .create()
                        .show()
                }
                // The image is captured as general content and recognized with recWebimage.
                R.id.nav_receipt_image -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra("contentType", "general")
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_GENERAL_WEBIMAGE
                    )
                }
                // The bank card and passport items are the only non-ID-card items that pass a
                // contentType other than "general".
                R.id.nav_bank_card -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "bankCard"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_BANKCARD
                    )
                }
                R.id.nav_business_card -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_BUSINESSCARD
                    )
                }
                R.id.nav_business_license -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_BUSINESS_LICENSE
                    )
                }
                R.id.nav_driving_license -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_DRIVING_LICENSE
                    )
                }
                R.id.nav_license_plate -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_LICENSE_PLATE
                    )
                }
                // Uses the "passport" content type and REQUEST_CODE_PASSPORT, which
                // onActivityResult routes to recPassport.
                R.id.nav_passport -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "passport"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_PASSPORT
                    )
                }

                R.id.nav_receipt -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_RECEIPT
                    )
                }

                R.id.nav_vehicle_license -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_VEHICLE_LICENSE
                    )
                }

                R.id.nav_text -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_ACCURATE
                    )
                }
                R.id.nav_receipt_uncommon_words -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra("outputFilePath", mAbsolutePath)
                    intent.putExtra(
                        "contentType",
                        "general"
                    )
                    startActivityForResult(
                        intent,
                        REQUEST_CODE_GENERAL_ENHANCED
                    )
                }
            }

            // Returning true tells the NavigationView that the selection was handled, so the item
            // stays checked.
            true
        }
    }

    /**
     * Builds the file name from the last scanned image name: ".jpg" is removed, the rest is parsed
     * as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss" in the device time zone. The
     * current text is then written to the app's external Documents directory. For example, an
     * image named 1234567890123.jpg gives the value 1234567890123 before formatting. Empty text,
     * or no scan yet, returns with nothing written.
     */
    private fun saveTxt() {
        val s = content.text.toString()
        if (s.isEmpty()) return
        //还没有识别过图片时没有可用的文件名
        val picName = split.lastOrNull() ?: return
        // replace removes every ".jpg" in the name. The remainder must be all digits, or toLong
        // throws NumberFormatException.
        val baseName = picName.replace(".jpg", "")
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(baseName.toLong())
        val path = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath?.let { "$it/$format.txt" }
        // writeText overwrites any existing file, so saving again after the same scan replaces
        // that scan's file with the current text.
        File(path).writeText(content.text.toString())
    }


    //获取当前View的坐标，写入到intent中
    private fun startAct(view: View) {
        // The extras give SettingsActivity the centre x and top y of the tapped view, plus a start
        // radius of half its width. For example, a 48-pixel icon at screen x 100 sends x 124 and
        // start_radius 24. end_radius is passed as the constant 1920.
        val location = IntArray(2)
        view.getLocationOnScreen(location) //获取在屏幕上的坐标
        val x = location[0] //屏幕X坐标
        val y = location[1] //屏幕Y坐标
        val intent = Intent(this, SettingsActivity::class.java)
        intent.putExtra("x", x + view.width / 2)
        intent.putExtra("y", y)
        intent.putExtra("start_radius", view.width / 2)
        intent.putExtra("end_radius", 1920)
        startActivity(intent)
    }

    /**
     * Callback from RecognizeService. It validates the code and result, parses the JSON, lays the
     * words out in the content box in paragraph or plain mode, and then inserts a new history row
     * built from the full text box.
     */
    override fun onResult(result: String?, code: Int?) {
        // A null code is handled as a failed recognition. Any non-null code goes on to parse
        // result as JSON.
        if (code == null) {
            content.hint = "识别出错了，重新扫描一下吧"
            return
        }
        if (result.isNullOrEmpty()) {
            content.hint = "这次没有扫出来结果，重新扫描一下吧"
            return
        }
        // Both settings are read on every result, so changes made in settings apply to the next
        // scan. With splicing on, which is the default, new text is appended after the existing
        // text.
        val splicingResult = sharedPreferences.getBoolean("splicingResult", true)
        val paragraphMode = sharedPreferences.getBoolean("paragraphMode", true)
        // A parse that yields null or a words_result_num of 0 only sets the hint. The existing
        // text and the history are left untouched.
        val ocrModel = Gson().fromJson(result, OCRModel::class.java)
        if (ocrModel == null || ocrModel.words_result_num == 0) {
            content.hint = "这次没有扫出来结果，重新扫描一下吧"
        } else {
            if (!splicingResult) {
                content.setText("")
            }
            if (paragraphMode) {
                //识别结果中的最大left
                val maxLeft = ocrModel.words_result?.maxBy {
                    it?.location?.left ?: Int.MIN_VALUE
                }?.location?.left
                //识别结果中的最小left
                val minLeft = ocrModel.words_result?.minBy {
                    it?.location?.left ?: Int.MAX_VALUE
                }?.location?.left
                ocrModel.words_result?.let {
                    for (wordsResultBean in it) {
                        // Entries without a location get a trailing newline and skip the
                        // indentation logic.
                        if (wordsResultBean?.location == null) {
                            content.append("${wordsResultBean?.words}\n")
                            continue
                        }
                        // This line is reached only for an entry that has a location, so both
                        // bounds exist. If the lefts span more than 15, a line whose left is more
                        // than 15 past the smallest starts a new paragraph, with a newline and two
                        // full-width spaces, and every other line joins the current paragraph with
                        // no separator. For example, with minLeft 20 and maxLeft 60, a line at 50
                        // starts a paragraph and a line at 22 is appended directly. With a span of
                        // 15 or less, all lines run together.
                        if (maxLeft!! > minLeft!! + 15) {
                            if (wordsResultBean.location!!.left > minLeft + 15) {
                                content.append("\n　　${wordsResultBean.words}")
                            } else {
                                content.append(wordsResultBean.words)
                            }
                        } else {
                            content.append(wordsResultBean.words)
                        }
                    }
                }
            } else {
                // Plain mode joins every word string with no separators or newlines.
                ocrModel.words_result?.let {
                    for (wordsResultBean in it) {
                        content.append(wordsResultBean?.words)
                    }
                }
            }
            //光标挪到文字末尾
            content.setSelection(content.length())
            // Timestamp stored with the history row.
            createTime = System.currentTimeMillis()
            // split is updated only on success, so saveTxt always names its file after the image
            // of the last successful scan.
            split = mAbsolutePath.split("/")
            historyRecordEntity = HistoryRecordEntity(
                content.text.toString(),
                createTime,
                null,
                0,
                split.last()
            )
            // Each successful scan inserts a new history row. The scan type is 0, and the image
            // name comes from the path split above.
            mainViewModel?.insert(historyRecordEntity!!)
        }
    }

    /**
     * Runs on every pause. It writes back edits to the latest row and, if autoSave is on, saves
     * the text again, overwriting the same file each time.
     */
    override fun onPause() {
        super.onPause()
        // 内容被编辑过时，同步更新历史记录
        historyRecordEntity?.let {
            // Nothing is written when the text still matches, so an unchanged pause costs no
            // database update. The same entity object is changed and then passed to update.
            if (it.content != content.text.toString()) {
                historyRecordEntity?.content = content.text.toString()
                mainViewModel?.update(it)
            }
        }
        if (autoSave) {
            saveTxt()
        }
    }

    /**
     * 初始化OCR并获取token
     */
    private fun initAccessToken() {
        // The token request is asynchronous and uses the application context. On error the stack
        // trace is only printed, so hasGotToken stays false.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(accessToken: AccessToken) {
                token = accessToken.accessToken
                hasGotToken = true
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
            }
        }, applicationContext)

    }


    /**
     * A chain of request-code checks. Each one requires RESULT_OK, so a cancelled camera does
     * nothing. Every recognizer reads the image at mAbsolutePath and reports back to onResult
     * through this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //高精度文字识别
        if (requestCode == REQUEST_CODE_ACCURATE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recAccurate(
                this,
                mAbsolutePath,
                this,
                null
            )
            return
        }
        //身份证识别
        if ((requestCode == REQUEST_CODE_PICK_IMAGE_FRONT || requestCode == REQUEST_CODE_PICK_IMAGE_BACK) && resultCode == Activity.RESULT_OK) {
            // The two ID card request codes share one branch and differ only in the side string
            // passed to recIDCard.
            val side = if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT) "front" else "back"
            RecognizeService.recIDCard(this, side, mAbsolutePath, this)
            return
        }
        //含生僻字的文字识别
        if (requestCode == REQUEST_CODE_GENERAL_ENHANCED && resultCode == Activity.RESULT_OK) {
            RecognizeService.recGeneralEnhanced(
                this,
                mAbsolutePath,
                this
            )
            return
        }

        //网络图片识别
        if (requestCode == REQUEST_CODE_GENERAL_WEBIMAGE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recWebimage(
                this,
                mAbsolutePath,
                this
            )
            return
        }
        //银行卡识别
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            RecognizeService.recBankCard(
                this,
                mAbsolutePath,
                this
            )
            return
        }
        //行驶证识别
        if (requestCode == REQUEST_CODE_VEHICLE_LICENSE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recVehicleLicense(
                this,
                mAbsolutePath,
                this
            )
            return
        }
        //驾驶证识别
        if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recDrivingLicense(
                this,
                mAbsolutePath,
                this
            )
            return
        }
        //车牌识别
        if (requestCode == REQUEST_CODE_LICENSE_PLATE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recLicensePlate(
                this,
                mAbsolutePath,
                this
            )
            return
        }

        //营业执照
        if (requestCode == REQUEST_CODE_BUSINESS_LICENSE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recBusinessLicense(
                this,
                mAbsolutePath,
                this
            )
            return
        }

        //护照
        if (requestCode == REQUEST_CODE_PASSPORT && resultCode == Activity.RESULT_OK) {
            RecognizeService.recPassport(
                this,
                mAbsolutePath,
                this
            )
        }
        //通用票据
        if (requestCode == REQUEST_CODE_RECEIPT && resultCode == Activity.RESULT_OK) {
            RecognizeService.recReceipt(
                this,
                mAbsolutePath,
                this
            )
            return
        }

        //增值税发票
        if (requestCode == REQUEST_CODE_VATINVOICE && resultCode == Activity.RESULT_OK) {
            RecognizeService.recVatInvoice(
                this,
                mAbsolutePath,
                this
            )
            return
        }
        //手写识别
        if (requestCode == REQUEST_CODE_HANDWRITING && resultCode == Activity.RESULT_OK) {
            RecognizeService.recHandwriting(
                this,
                mAbsolutePath,
                this
            )
            return
        }

        //名片识别
        if (requestCode == REQUEST_CODE_BUSINESSCARD && resultCode == Activity.RESULT_OK) {
            RecognizeService.recBusinessCard(
                this,
                mAbsolutePath,
                this
            )
        }
    }


    /**
     * The request code is not checked, so the result of any permission request is handled here. A
     * grant retries the token request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. On success the token request is retried.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(
                applicationContext,
                "需要android.permission.READ_PHONE_STATE",
                Toast.LENGTH_LONG
            ).show()
        } else {
            initAccessToken()
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * The item with id action_settings opens HistoryActivity. The method always returns the
     * superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> startActivity(Intent(this, HistoryActivity::class.java))
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Any touch release anywhere on the screen collapses an expanded side panel before normal
     * dispatch continues. Safe calls are used because the synthetic view references can be null.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_UP) {
            if (isExpand) {
                motionLayout?.transitionToStart()
                floatingMotionLayout?.transitionToStart()
                isExpand = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Releases the shared OCR instance. When the activity is created again, onCreate requests a
     * new token.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放OCR资源
        OCR.getInstance(this).release()
    }

}
