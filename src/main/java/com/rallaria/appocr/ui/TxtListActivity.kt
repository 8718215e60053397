/*
 * Shows the files in the app's external documents directory, newest first, and lets the user open,
 * rename, delete or share each one. onCreate builds a two-item swipe menu, attaches click,
 * long-click and menu-click listeners, then fills fileList in a coroutine through sortByTime.
 * fileList is the list given to the adapter, and every listener indexes into it by row position,
 * so each change to it is followed by a matching adapter notify call. Renaming also renames an
 * image in filesDir with the same base name.
 */
package com.rallaria.appocr.ui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.rallaria.appocr.R
import com.rallaria.appocr.adpter.FileListAdapter
import com.rallaria.appocr.utils.DimenUtils
import com.rallaria.appocr.utils.FileUtil
import com.rallaria.appocr.widget.CustomDialog
import com.rallaria.appocr.widget.CustomPromptDialog
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.io.File
import kotlinx.android.synthetic.main.activity_txt_list.*
import kotlinx.coroutines.launch

class TxtListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_txt_list)
        setSupportActionBar(toolbar)

        val documentsPath = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.absolutePath
        val adapter = FileListAdapter()
        // Starts empty and is filled only after sortByTime finishes, so rows exist only once
        // loading has populated it.
        val fileList: MutableList<File> = ArrayList()
        recyclerView.setSwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(this)
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteItem.width = DimenUtils.dip2px(this, 60f)
            deleteItem.setText("删除")
            deleteItem.setTextColorResource(android.R.color.white)
            deleteItem.setBackgroundColorResource(android.R.color.holo_red_light)

            val shareItem = SwipeMenuItem(this)
            shareItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            shareItem.width = DimenUtils.dip2px(this, 60f)
            shareItem.setText("分享")
            shareItem.setTextColorResource(android.R.color.white)
            shareItem.setBackgroundColorResource(android.R.color.holo_blue_bright)

            // The order of adding sets the menu indices that the menu-click listener tests: delete
            // is 0 and share is 1.
            rightMenu.addMenuItem(deleteItem)
            rightMenu.addMenuItem(shareItem)
        }
        recyclerView.setOnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            // bridge.position is the index of the tapped menu item, while position is the index of
            // the list row.
            if (bridge.position == 0) {
                lifecycleScope.launch {
                    // The row is removed only when the delete succeeds; on failure the list and
                    // the adapter stay unchanged.
                    if (delFile(fileList[position])) {
                        fileList.removeAt(position)
                        adapter.notifyItemRemoved(position)
                    }
                }
            } else if (bridge.position == 1) {
                toShare(fileList[position])
            }
        }
        recyclerView.setOnItemClickListener { _, position ->
            val intent = Intent(this@TxtListActivity, TxtEditorActivity::class.java)
            // The editor receives the file name as its title and the absolute path of the file to
            // open.
            intent.putExtra("title", fileList[position].name)
            intent.putExtra("path", fileList[position].absolutePath)
            startActivity(intent)
        }
        recyclerView.setOnItemLongClickListener { _, position ->
            val dialog = CustomDialog(this).setTitle("重命名")
            // replace strips every ".txt" in the name, not just the ending, so "a.txt.txt" is
            // shown as "a".
            dialog.setContent(fileList[position].name.replace(".txt", ""))
                .setNegativeButton("取消")
                .setPositiveButton("确定")
                .setOnButtonClickListener(object : CustomDialog.OnButtonClickListener {

                    override fun onPositiveClick(
                        dialog: DialogInterface,
                        content: String
                    ) {
                        // An empty name closes the dialog without renaming anything.
                        if (!TextUtils.isEmpty(content)) {
                            // For input "notes", the text file moves to documentsPath/notes.txt.
                            // Only if that succeeds, the image named after the old file's last
                            // path segment with .txt swapped for .jpg is renamed. For example,
                            // ".../scan.txt" moves filesDir/scan.jpg to filesDir/notes.jpg. The
                            // image rename's result is ignored.
                            if (FileUtil.renameFile(
                                    fileList[position].absolutePath,
                                    "$documentsPath/$content.txt"
                                )
                            ) {
                                // 同时重命名图片
                                FileUtil.renameFile(
                                    "${filesDir.absolutePath}/${fileList[position].absolutePath.split("/").last().replace(".txt",".jpg")}",
                                    "${filesDir.absolutePath}/${content}.jpg"
                                )
                                // The row gets a new File for the new path so later taps, shares
                                // and deletes use it; only that row is redrawn.
                                fileList[position] = File("$documentsPath/$content.txt")
                                adapter.notifyItemChanged(position)
                                dialog.dismiss()
                            } else {
                                dialog.dismiss()
                                Snackbar.make(
                                    recyclerView,
                                    "重命名失败，请检查命名格式是否有误",
                                    Snackbar.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            dialog.dismiss()
                        }
                    }

                    override fun onNegativeClick(dialog: DialogInterface) {
                        dialog.dismiss()
                    }
                })
                .show()
        }
        // Swiping a row only reveals the menu and never dismisses the row itself.
        recyclerView.setItemViewSwipeEnabled(false)
        recyclerView.isSwipeItemMenuEnabled = true
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // documentsPath is null when external storage is unavailable. The list then stays empty
        // and emptyData keeps its layout visibility.
        if (documentsPath != null) {
            lifecycleScope.launch {
                // sortByTime returns null for a missing or empty directory, and both cases leave
                // the empty view showing.
                val files = sortByTime(File(documentsPath))
                files?.toMutableList()?.let { fileList.addAll(it) }
                adapter.setFileList(fileList)
                if (files != null && files.isNotEmpty()) {
                    emptyData.visibility = View.GONE
                } else {
                    emptyData.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * 分享
     *
     * @param file 文本文件
     */
    fun toShare(file: File?) {
        // The shared file is sent as an EXTRA_STREAM attachment labelled text/plain.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        // From Android N on, the file goes out as a content URI from the FileProvider with this
        // authority; older versions send a plain file URI. A null file makes the !! throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.rallaria.appocr.fileprovider", file!!)
            )
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        }

        val chooser = Intent.createChooser(intent, file!!.name)
        startActivity(chooser)
    }

    /**
     * 删除文件
     *
     * @param filepath 文件路径
     */
    fun delFile(filepath: File): Boolean {
        // Returns false when the file can't be removed, which keeps the row in the list.
        return filepath.delete()
    }

    /**
     * 检查文件路径
     *
     * @param file 文件路径
     */
    private fun checkFile(file: File?): Boolean {
        // Returns false only for an existing directory; null, a missing path or a regular file
        // give true.
        return if (file != null && file.exists() && file.isDirectory) false else true
    }

    /**
     * 根据时间排序
     *
     * @param filePath 文件目录
     */
    fun sortByTime(filePath: File): Array<File>? {
        //判断文件目录是否存在， 不存在返回null
        if (!filePath.exists()) {
            return null
        }
        //判断文件目录下是否有文件， 没有返回null
        val files = filePath.listFiles()
        // The same null result is returned whether the directory is missing or empty, so callers
        // can't tell these cases apart.
        if (files.isEmpty()) {
            return null
        }
        //根据时间排序
        if (files.size > 1) {
            // The sort is ascending by modification time and is then reversed to put the newest
            // first. For example, times 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2, 1.
            files.sortBy { it.lastModified() }

        }
        files.reverse()
        return files
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the help entry that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_help, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the toolbar's up button, which closes this screen.
        if (item.itemId == android.R.id.home) {
            this.finish()
            return true
        } else if (item.itemId == R.id.help) {
            promptDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 提示弹窗
     * */
    private fun promptDialog() {
        val dialog = CustomPromptDialog(this).setTitle("帮助")
        // The help text describes the gestures set up in onCreate: swipe left for delete and
        // share, long-press to rename, and tap to edit.
        dialog.setContent("1、向左滑动任一列表，即可出现删除、分享功能\n2、长按任一列表，即可重命名\n3、点击任一列表进入修改编辑页")
            .setNegativeButton("取消")
            .setPositiveButton("确定")
            .setOnButtonClickListener(object : CustomPromptDialog.OnButtonClickListener {

                override fun onPositiveClick(
                    dialog: DialogInterface
                ) {
                    // Both buttons only dismiss the dialog.
                    dialog.dismiss()
                }

                override fun onNegativeClick(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            })
            .show()
    }
}
