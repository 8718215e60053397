/*
 * Shows paged history records with a fixed blank spacer row after them. Each record row shows its
 * text, its formatted creation time and a picture read from app storage. setVisibility switches a
 * selection mode in which every row shows a checkbox. Which rows are checked comes from map, keyed
 * by adapter position, which callers fill in. Row taps toggle the box and pass the position to the
 * item listener.
 */
package com.rallaria.appocr.adpter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.checkbox.MaterialCheckBox
import com.rallaria.appocr.R
import com.rallaria.appocr.TAG
import com.rallaria.appocr.interfaces.OnItemClickListener
import com.rallaria.appocr.room.entity.HistoryRecordEntity
import com.rallaria.appocr.utils.DimenUtils

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat

/**
 * File Name : HistoryAdapter.kt
 */
class HistoryAdapter : PagedListAdapter<HistoryRecordEntity, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        private val DIFF_CALLBACK: ItemCallback = ItemCallback()
    }

    /**
     * Any entry, whatever its value, marks that position as checked when rows are bound.
     */
    var map = mutableMapOf<Int, Int>()
    private var onItemClickListener: OnItemClickListener? = null
    private var visibility = View.GONE

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setVisibility(visibility: Int) {
        this.visibility = visibility
        notifyDataSetChanged()
    }

    // one extra item for the bottom spacer
    override fun getItemCount() = if (super.getItemCount() != 0) super.getItemCount() + 1 else 1

    override fun getItemViewType(position: Int): Int {
        // Type 0 is a record row and type 1 is the spacer. With 3 records, positions 0 to 2 give 0
        // and position 3 gives 1; with no records, the lone position 0 gives 1.
        return if (super.getItemCount() == 0) 1 else if (position != super.getItemCount()) 0 else 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val holder = ViewHolder.newInstance(parent)
            holder.itemView.setOnClickListener {
                // The box flips only in selection mode. map is not changed here, so the listener
                // must record the choice or a rebind will undo it.
                if (visibility == View.VISIBLE) {
                    holder.itemView.findViewById<MaterialCheckBox>(R.id.itemCheckbox).apply {
                        isChecked = !isChecked
                    }
                }
                // layoutPosition is read at tap time, so it matches the row's current place even
                // after items shift.
                onItemClickListener?.onItemClick(it, holder.layoutPosition)
            }
            holder
        } else
            BottomViewHolder.newInstance(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.itemView.findViewById<MaterialCheckBox>(R.id.itemCheckbox).apply {
                isChecked = map[position] != null
                visibility = this@HistoryAdapter.visibility
            }
            // getItem can return null for a placeholder that is not yet loaded; in that case only
            // the checkbox is updated.
            getItem(position)?.let {
                holder.bindView(it)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun newInstance(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_history, parent, false)
                )
            }
        }

        fun bindView(historyRecordEntity: HistoryRecordEntity) {
            itemView.findViewById<TextView>(R.id.itemName).text = historyRecordEntity.content
            itemView.findViewById<TextView>(R.id.itemTime).text =
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss"
                ).format(historyRecordEntity.createTime)
            try {
                // The picture is looked up by picName directly under the app's internal files
                // directory.
                Glide.with(itemView.context)
                    .load(File(itemView.context.filesDir.absolutePath + "/${historyRecordEntity.picName}"))
                    .into(itemView.findViewById(R.id.itemImage))
            } catch (e: FileNotFoundException) {
                Log.e(TAG, Log.getStackTraceString(e))
            }
        }
    }

    class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun newInstance(parent: ViewGroup): BottomViewHolder {
                return BottomViewHolder(
                    View(parent.context)
                        .apply {
                            // The spacer is 50dp tall, converted to pixels for the current screen.
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                DimenUtils.dip2px(parent.context, 50f)
                            )
                            isFocusable = false
                            isFocusableInTouchMode = false
                        }
                )
            }
        }
    }

    class ItemCallback : DiffUtil.ItemCallback<HistoryRecordEntity>() {
        override fun areItemsTheSame(
            oldItem: HistoryRecordEntity,
            newItem: HistoryRecordEntity
        ): Boolean {
            // Records are the same item when their ids match; their contents are then compared
            // with equals.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: HistoryRecordEntity,
            newItem: HistoryRecordEntity
        ): Boolean {
            return oldItem == newItem
        }
    }
}
