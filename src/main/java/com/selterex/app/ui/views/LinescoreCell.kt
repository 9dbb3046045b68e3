package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.library.base.model.LinescoreColumn

/**
 * One cell of LinescoreTable, the root of view_linescore_cell.
 */
class LinescoreCell(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Shows [value], one of [column]'s label or values; a missing value leaves the cell empty.
     */
    fun update(value: String?, column: LinescoreColumn) {
        // A null value shows as an empty cell, not as the text "null".
        text = value ?: ""
    }
}
