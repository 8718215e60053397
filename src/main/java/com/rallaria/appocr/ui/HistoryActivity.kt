/*
 * Lists saved history records from MainViewModel.allData in a SwipeRecyclerView and lets the user
 * open, swipe-delete or bulk-delete them. A swipe menu deletes one record and its image file, and
 * tapping a row opens TranslationActivity unless edit mode is on, when taps toggle selection
 * instead. Edit mode is toggled from the options menu and swaps the swipe menu for a panel with a
 * select-all box and a delete button. Selection lives in two position-keyed maps, the local map of
 * entities and adapter.map of flags, and every path updates both before redrawing.
 */
package com.rallaria.appocr.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.snackbar.Snackbar
import com.rallaria.appocr.R
import com.rallaria.appocr.adpter.HistoryAdapter
import com.rallaria.appocr.interfaces.OnItemClickListener
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.utils.DimenUtils
import com.rallaria.appocr.viewmodel.MainViewModel
import com.rallaria.appocr.widget.CustomPromptDialog
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.io.File

/**
 * 历史记录
 */
class HistoryActivity : AppCompatActivity(R.layout.activity_history) {
    private var adapter : HistoryAdapter? = null
    /**
     * The edit menu item, kept so its title can switch between the edit and done labels.
     */
    private var menuItem : MenuItem? = null
    /**
     * Selection keyed by list position and mirrored in adapter.map, where 1 marks a selected row.
     * Keys are positions, so they refer to currentList as it was when the row was tapped.
     */
    private var map : MutableMap<Int, HistoryRecordEntity?> = mutableMapOf()
    /**
     * True while edit mode is on; onOptionsItemSelected flips it, and the row click handler reads
     * it to choose between selecting and opening.
     */
    private var editor = false
    /**
     * Mirrors the select-all checkbox; allSelect() keeps this field and the box in step.
     */
    private var allSelect = false
    private var mainViewModel : MainViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById(R.id.toolbar))
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        initView()
    }
    @SuppressLint("SetTextI18n")
    private fun initView(){
        adapter = HistoryAdapter()
        // Each row gets one full-height, 60dp-wide red delete action in its swipe menu.
        findViewById<SwipeRecyclerView>(R.id.recyclerView).setSwipeMenuCreator{ _, menu, _ ->
            val item = SwipeMenuItem(this).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setWidth(DimenUtils.dip2px(this@HistoryActivity,60f))
                .setText("删除")
                .setTextColorResource(android.R.color.white)
                .setBackgroundColorResource(android.R.color.holo_red_light)
            menu.addMenuItem(item)
        }
        findViewById<SwipeRecyclerView>(R.id.recyclerView).setOnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            // A null id ends the handler before anything is deleted.
            val id = adapter?.currentList?.get(position)?.id ?: return@setOnItemMenuClickListener
            // Removes the database record through the view model, then deletes the record's
            // picName file from the app's files directory.
            mainViewModel?.delete(id)
            File(filesDir.absolutePath + "/" +  adapter?.currentList?.get(position)?.picName).delete()
        }
        // Whole-row swipe dismissal is off, so swipes only reveal the menu, which edit mode
        // disables.
        findViewById<SwipeRecyclerView>(R.id.recyclerView).setItemViewSwipeEnabled(false)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).isSwipeItemMenuEnabled = true
        adapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                val id = adapter?.currentList?.get(position)?.id ?: return
                // In edit mode a tap toggles the row: if it is present in map it is removed from
                // both maps, otherwise the entity and flag 1 are added. The full redraw lets the
                // adapter show the new check state.
                if(editor){
                    if(map[position] != null){
                        map.remove(position)
                        adapter?.map?.remove(position)
                        adapter?.notifyDataSetChanged()
                    }else{
                        map[position] = adapter?.currentList?.get(position)
                        adapter?.map?.put(position,1)
                        adapter?.notifyDataSetChanged()
                    }
                    setSelectAllText(map.size,adapter?.currentList?.size)
                }else{
                    // Outside edit mode, the record id is passed to TranslationActivity as the
                    // "id" extra.
                    val intent = Intent(this@HistoryActivity, TranslationActivity::class.java)
                    intent.putExtra("id",id)
                    startActivity(intent)
                }
            }
        })
        findViewById<MaterialButton>(R.id.delete).setOnClickListener {
            val total = map.size
            // Calls deleteAll only when every row is selected. With 3 rows and 3 selected it calls
            // deleteAll, with 2 of 3 it collects those 2 entities for deleteMultiple, and with
            // none it shows a snackbar and stops.
            if (!(total == adapter?.currentList?.size && map.isNotEmpty())){
                val list = java.util.ArrayList<HistoryRecordEntity>()
                for ((_, value) in map) {
                    value?.let { list.add(it) }
                }
                if (list.size == 0){
                    Snackbar.make(findViewById(R.id.delete),"请选择要删除的数据",Snackbar.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // list already holds the selected entities, so clearing the selection here does
                // not change what is deleted.
                allSelect(false)
                mainViewModel?.deleteMultiple(list)
            }else{
                allSelect(false)
                mainViewModel?.deleteAll()
            }
        }
        findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = adapter
        // Runs on every change to allData, including after deletions. An empty list shows the
        // placeholder image and animates the editor panel back to its start state, and the label
        // resets to zero selected out of the new size.
        mainViewModel?.allData?.observe(this,{
            if(it.isEmpty()){
                findViewById<ImageView>(R.id.emptyData).visibility = View.VISIBLE
                findViewById<MotionLayout>(R.id.editorMotionLayout).transitionToStart()
            }else findViewById<ImageView>(R.id.emptyData).visibility = View.GONE
            adapter?.submitList(it)
            setSelectAllText(0,it.size)
        })
        findViewById<MaterialCheckBox>(R.id.selectAll).setOnClickListener {
            // Each click flips between selecting every row and clearing the selection.
            allSelect = if (allSelect){
                allSelect(false)
                 false
            }else{
                 allSelect(true)
                 true
            }
        }
    }
    /**
     * Keeps the local map, adapter.map and the select-all box in step, then redraws and updates
     * the count label.
     */
    private fun allSelect(selectAll : Boolean){
        allSelect = selectAll
        findViewById<MaterialCheckBox>(R.id.selectAll).isChecked = selectAll
        if(selectAll){
           // Marks positions 0 to size-1 in both maps. With 4 rows, keys 0..3 get flag 1 and their
           // entities, and the label shows 4 selected of 4.
           for(i in 0 until adapter?.currentList?.size!! ){
               adapter?.map?.put(i,1)
               map[i] = adapter?.currentList?.get(i)
           }
        }else{
            adapter?.map?.clear()
            map.clear()
        }
        adapter?.notifyDataSetChanged()
        setSelectAllText(map.size,adapter?.currentList?.size)
    }
    /**
     * Fills R.string.selectAll with the selected count and the total row count, in that order.
     */
    private fun setSelectAllText(selectNum: Int,totalNum: Int?){
        findViewById<MaterialCheckBox>(R.id.selectAll).text = String.format(getString(R.string.selectAll),selectNum,totalNum)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.history_menu, menu)
        menuItem = menu?.findItem(R.id.editor)
        return true
    }
    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            finish()
            return true
        }
        when (item.itemId) {
            R.id.editor -> {
                // editor still holds the old state here and is flipped after the branch. Leaving
                // edit mode clears the selection, re-enables the swipe menu, animates the panel
                // back and passes GONE to the adapter; entering does the reverse with VISIBLE and
                // the panel's end state.
                if(editor){
                    map.clear()
                    menuItem?.title = "编辑"
                    findViewById<SwipeRecyclerView>(R.id.recyclerView).isSwipeItemMenuEnabled = true
                    findViewById<MotionLayout>(R.id.editorMotionLayout).transitionToStart()
                    adapter?.setVisibility(View.GONE)
                    allSelect(false)
                    setSelectAllText(0,adapter?.currentList?.size)
                }else {
                    menuItem?.title = "完成"
                    findViewById<SwipeRecyclerView>(R.id.recyclerView).isSwipeItemMenuEnabled = false
                    findViewById<MotionLayout>(R.id.editorMotionLayout).transitionToEnd()
                    adapter?.setVisibility(View.VISIBLE)
                }
                editor = !editor
                return true
            }
            R.id.help -> {
                promptDialog()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    private fun promptDialog(){
        // Help dialog describing swipe delete, tapping to translate and edit-mode deletion; both
        // buttons only dismiss it.
        CustomPromptDialog(this)
            .setTitle("帮助")
            .setContent("""
                1、向左滑动任一列表，即可出现删除功能
                2、点击任一列表进入翻译页
                3、点击编辑，即可多选、全选进行删除操作，点击完成退出编辑
                """.trimIndent())
            .setNegativeButton("取消")
            .setPositiveButton("确定")
            .setOnButtonClickListener(object :CustomPromptDialog.OnButtonClickListener{
                override fun onPositiveClick(dialog: DialogInterface) {
                    dialog.dismiss()
                }
                override fun onNegativeClick(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            })
            .show()
    }

}
