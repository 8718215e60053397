/*
 * Lists option names in a bottom sheet and forwards taps on them to a shared listener. setData
 * supplies parallel arrays of names and tags. Each tag is stored on the row's text view, so the
 * listener can tell which option was tapped from the view it receives, along with the from flag
 * fixed at construction.
 */
package com.rallaria.appocr.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rallaria.appocr.R
import com.rallaria.appocr.interfaces.OnClickListener

/**
 * File Name : BottomSheetAdapter.kt
 * 主页底部选项列表适配器
 */
class BottomSheetAdapter(private val from: Boolean) :
    RecyclerView.Adapter<BottomSheetAdapter.ViewHolder>() {
    private var array = arrayOf<String>()
    private var onClickListener: OnClickListener? = null
    /**
     * Must be at least as long as array, since binding reads it at the same position and a shorter
     * one throws.
     */
    private var tagArray = arrayOf<String>()

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
        notifyDataSetChanged()
    }

    fun setData(array: Array<String>, tagArray: Array<String>) {
        this.array = array
        this.tagArray = tagArray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder.newInstance(parent)
        holder.itemView.findViewById<TextView>(R.id.itemName).setOnClickListener {
            // The listener is read at tap time, so one set after rows exist still takes effect.
            onClickListener?.onClick(it, from)
        }
        return holder
    }

    override fun getItemCount() = array.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(array[position], tagArray[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun newInstance(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_bottom_sheet, parent, false)
                )
            }
        }

        fun bindView(name: String, tag: String) {
            itemView.findViewById<TextView>(R.id.itemName).let {
                it.tag = tag
                it.text = name
            }
        }
    }
}
