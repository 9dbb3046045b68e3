/*
 * Shows a section header with a left text and an optional right text; both lookups use !!, so the
 * layout must contain both text views.
 */
package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R

class GameSectionView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Passing null leaves the right view's text and visibility as they were.
     */
    fun setLeftText(left: String) = setLeftAndRightText(left, null)

    fun setLeftAndRightText(left: String, right: String?) {
        findViewById<AppCompatTextView>(R.id.leftTextView)!!.text = left
        // Null or empty right text changes nothing on the right view, which is never hidden here.
        if (!right.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.rightTextView)!!.text = right
            findViewById<AppCompatTextView>(R.id.rightTextView)!!.visibility = View.VISIBLE
        }
    }
}
