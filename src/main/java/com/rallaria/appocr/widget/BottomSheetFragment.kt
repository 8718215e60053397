package com.rallaria.appocr.widget

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.andrefrsousa.superbottomsheet.SuperBottomSheetFragment
import com.rallaria.appocr.R
import com.rallaria.appocr.adpter.BottomSheetAdapter
import com.rallaria.appocr.interfaces.OnClickListener

/**
 * from selects the string arrays that fill the grid: fromStrings and fromStringTag when true,
 * toStrings and toStringTag when false. It is kept in the arguments, and the listener falls back
 * to the host activity, so a sheet that the framework recreates keeps both.
 */
class BottomSheetFragment() : SuperBottomSheetFragment() {

    private val from: Boolean get() = requireArguments().getBoolean("from")
    private var onClickListener: OnClickListener? = null

    constructor(from: Boolean, onClickListener: OnClickListener) : this() {
        arguments = Bundle().apply { putBoolean("from", from) }
        this.onClickListener = onClickListener
    }

    private var adapter: BottomSheetAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data: Array<String>
        val tagData: Array<String>
        if (from) {
            data = resources.getStringArray(R.array.fromStrings)
            tagData = resources.getStringArray(R.array.fromStringTag)
        } else {
            data = resources.getStringArray(R.array.toStrings)
            tagData = resources.getStringArray(R.array.toStringTag)
        }
        // The adapter is built here, before any view exists, and attached to the list in
        // onViewCreated, which always runs after onCreate.
        adapter = BottomSheetAdapter(from)
        adapter?.setData(data, tagData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.layout_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three items per row.
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        adapter?.setOnClickListener(onClickListener ?: requireActivity() as OnClickListener)
    }

    /**
     * getDimension returns the dimen already converted to pixels for the current density.
     */
    override fun getCornerRadius(): Float {
        return resources.getDimension(R.dimen.dp16)
    }

    override fun getStatusBarColor(): Int {
        return Color.RED
    }

    // The listener is taken from the constructor; this setter does nothing.
    fun setOnClickListener(onClickListener: OnClickListener) {

    }
}
