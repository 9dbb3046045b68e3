package com.selterex.app.ui.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds [top] pixels above the first row and [bottom] pixels below the last row of a list.
 */
class MarginTopBottomDecoration(private val top: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no margin.
        if (position == RecyclerView.NO_POSITION) return
        if (position == 0) outRect.top = top
        // A single-row list gets both margins. This uses the state's item count, which during a
        // layout can differ from the adapter's.
        if (position == state.itemCount - 1) outRect.bottom = bottom
    }
}
