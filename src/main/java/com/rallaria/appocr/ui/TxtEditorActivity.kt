/*
 * Shows a text file named by the launching intent, lets the user copy or save the edited text, and
 * toggles a matching image to check the text against. onCreate reads the "title" and "path"
 * extras, fills the editor from the file, and wires the copy, save and proofread buttons. The save
 * listener writes back to the same File captured in onCreate. The image is looked up in the app's
 * files directory by replacing ".txt" with ".jpg" in the title.
 */
package com.rallaria.appocr.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.rallaria.appocr.R
import com.rallaria.appocr.utils.FileUtil

import java.io.File

import kotlinx.android.synthetic.main.activity_txt_editor.*

/**
 ** 编辑txt
 */
class TxtEditorActivity : AppCompatActivity() {

    private var path: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_txt_editor)
        setSupportActionBar(findViewById(R.id.toolbar))

        txtEditor.movementMethod = ScrollingMovementMethod.getInstance()

        // The title also names the image, so "scan.txt" loads filesDir/scan.jpg.
        val title = intent.getStringExtra("title")
        supportActionBar?.title = title
        path = intent.getStringExtra("path")
        // Without a "path" extra, file is null, so the editor starts empty and saving does
        // nothing.
        val file = path?.let { File(it) }

        file?.apply {
            txtEditor.setText(FileUtil.readFile(this))
        }

        //复制
        copy.setOnClickListener {
            // Trimming makes whitespace-only text count as empty, which shows the message below.
            val txt = txtEditor.text.toString().trim()
            //判断是否为空
            if (TextUtils.isEmpty(txt)) {
                Snackbar.make(drawerLayout, "没有内容可复制", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("复制内容", txt)
            clipboardManager.setPrimaryClip(clip)
            Snackbar.make(it, "复制成功", Snackbar.LENGTH_SHORT).show()
        }

        //保存
        save.setOnClickListener {
            file?.apply {
                // The saved text is trimmed too, so leading and trailing blank lines are dropped
                // from the file.
                val txt = txtEditor.text.toString().trim()
                FileUtil.writeText(this, txt)
                Snackbar.make(it, "保存成功", Snackbar.LENGTH_SHORT).show()
            }
        }

        //校对
        proofreader.setOnClickListener {
            // Each tap flips between visible and gone, so taps alternately show and hide the
            // image.
            photoView.visibility = if (photoView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        //图片地址
        val imagePath = title.replace(".txt", ".jpg")

        //加载图片
        Glide.with(this)
            .load(File("${filesDir.absolutePath}/$imagePath"))
            .into(photoView)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //返回
                finish()
                // Returning true marks the toolbar's up button as handled; other items get the
                // default handling.
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
