/*
 * Shows a list of files by name, one row each; setFileList replaces the whole list and redraws it.
 */
package com.rallaria.appocr.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rallaria.appocr.R

import java.io.File

/**
 * File Name : FileListAdapter.kt
 */
class FileListAdapter : RecyclerView.Adapter<FileListAdapter.ViewHolder>() {
    /**
     * May be set to null; the adapter then shows no rows.
     */
    private var fileList: List<File>? = ArrayList()

    fun setFileList(fileList: List<File>?) {
        this.fileList = fileList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder.newInstance(parent)

    /**
     * A null list gives zero rows, so binding is never asked for a position.
     */
    override fun getItemCount() = fileList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(fileList?.get(position))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun newInstance(parent: ViewGroup): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_file_list, parent, false)
                )
            }
        }

        fun bindView(file: File?) {
            // Only the last path segment is shown, not the full path.
            itemView.findViewById<TextView>(R.id.name).text = file?.name
        }
    }
}
