package com.selterex.app.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * The game list's banner row offering notifications for a team: its accept and dismiss buttons
 * report the user's answer to the [Listener].
 */
class TeamNotificationBannerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface Listener {
        fun onResult(accepted: Boolean)
    }

    /**
     * Null until setListener; taps before then do nothing.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Bound in onFinishInflate because the children exist only then. The inflated layout must
        // contain both ids, or the lookup returns null and this call fails.
        findViewById<View>(R.id.teamBannerAccept).setOnClickListener { listener?.onResult(true) }
        findViewById<View>(R.id.teamBannerDismiss).setOnClickListener { listener?.onResult(false) }
    }
}
