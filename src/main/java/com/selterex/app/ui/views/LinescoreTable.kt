/*
 * Fills a three-row linescore table (header, away and home rows) with one column per
 * LinescoreColumn. Cells already present are reused and missing ones are inflated; cells past the
 * last column are left in place.
 */
package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import com.selterex.app.R
import com.selterex.app.extensions.inflateView
import com.selterex.library.base.model.LinescoreColumn

class LinescoreTable : TableLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun getOrInflateCell(row: ViewGroup, col: Int): LinescoreCell {
        // getChildAt returns null past the row's end, so the safe cast falls through to inflation;
        // because columns are filled in ascending order, each new cell is inflated only after all
        // lower indices exist.
        return row.getChildAt(col) as? LinescoreCell ?: LayoutInflater.from(context).inflateView(R.layout.view_linescore_cell, row) as LinescoreCell
    }

    fun updateColumns(columns: List<LinescoreColumn>) {
        for (col in columns.indices) {
            columns[col].let { column ->
                findViewById<TableRow>(R.id.headerRow).apply { getOrInflateCell(this, col).update(column.label, column) }
                // When values is null, a null value is passed to both the away and home cells.
                findViewById<TableRow>(R.id.awayRow).apply { getOrInflateCell(this, col).update(column.values?.away, column) }
                findViewById<TableRow>(R.id.homeRow).apply { getOrInflateCell(this, col).update(column.values?.home, column) }
            }
        }
    }
}
