/*
 * Shows a dismissible hint bubble inside a CoordinatorLayout. showInfo places it using an
 * InfoItem's gravity and dp offsets, sets its text, fades it in and starts a bouncing triangle. A
 * tap fades it out and removes it from layout.
 */
package com.selterex.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.selterex.app.R
import com.selterex.app.model.InfoItem
import com.selterex.app.utils.DensityUtils

class InfoView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun showInfo(infoItem: InfoItem) {
        layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // TOP is always added so the bubble anchors to the top, and the item's own gravity is
            // reused for the triangle below so it lines up with the same side.
            gravity = infoItem.gravity or Gravity.TOP
            leftMargin = DensityUtils.dpToPx(infoItem.sideOffset)
            rightMargin = DensityUtils.dpToPx(infoItem.sideOffset)
        }

        findViewById<AppCompatImageView>(R.id.triangleView).apply {
            (layoutParams as FrameLayout.LayoutParams).apply {
                gravity = infoItem.gravity
            }
        }

        findViewById<AppCompatTextView>(R.id.infoTextView).apply {
            setText(infoItem.textRes)
        }

        // Vertical placement comes from translationY, not from a margin.
        translationY = DensityUtils.dpToFloat(infoItem.topOffset)
        animate().alpha(1f).setDuration(300L).withEndAction(null).start()

        setOnClickListener {
            // The listener removes itself first, so further taps during the fade cannot restart
            // it.
            this@InfoView.setOnClickListener(null)
            this@InfoView.animate().alpha(0f).setDuration(300L).withEndAction {
                this@InfoView.visibility = View.GONE
            }.start()
        }

        // Moves the triangle down by half its own height over 300 ms and back again, repeating
        // forever.
        TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 300L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            findViewById<AppCompatImageView>(R.id.triangleView).startAnimation(this)
        }
    }
}
