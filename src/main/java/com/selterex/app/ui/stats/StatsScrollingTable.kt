package com.selterex.app.ui.stats

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.TableLayout
import android.widget.TableRow
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.utils.DensityUtils
import com.selterex.library.base.model.PlayerStats

/**
 * Players' stats as a table that scrolls sideways: a bold header row of column labels, then one
 * row per player, the name first.
 */
class StatsScrollingTable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    /**
     * A HorizontalScrollView takes a single direct child, so every row goes into this table.
     */
    private val table = TableLayout(context).also { addView(it) }

    /**
     * Replaces all rows. The columns are every label the players have, in order of first use; a
     * player without a value for a column gets an empty cell.
     */
    fun setRows(players: List<PlayerStats>) {
        table.removeAllViews()
        // Columns in order of first use, e.g. players with [AB, H] and [H, HR] give AB, H, HR.
        val labels = players.flatMap { player -> player.values.map { it.first } }.distinct()
        // The empty first cell sits above the names column.
        table.addView(row(listOf("") + labels, true))
        players.forEach { player ->
            val values = player.values.toMap()
            table.addView(row(listOf(player.name) + labels.map { values[it] ?: "" }, false))
        }
    }

    private fun row(cells: List<String>, header: Boolean) = TableRow(context).apply {
        // 6 dp on each side and 3 dp above and below.
        val padding = DensityUtils.dpToPx(6)
        cells.forEachIndexed { index, cell ->
            addView(AppCompatTextView(context).apply {
                text = cell
                // Names line up on the left, numbers on the right.
                gravity = if (index == 0) Gravity.START else Gravity.END
                setPadding(padding, padding / 2, padding, padding / 2)
                // Only header cells are bold.
                if (header) setTypeface(typeface, Typeface.BOLD)
            })
        }
    }
}
