/*
 * Fills an inning header row with the inning's long label on the left. On the right it shows
 * either the inning team's logo or, when no logo is shown, the team's short name.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.model.Settings
import com.selterex.library.base.model.baseball.Inning

class BaseballPlayHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun bindInning(inning: Inning) {
        findViewById<AppCompatTextView>(R.id.leftTextView).text = inning.displayLong

        findViewById<AppCompatTextView>(R.id.rightTextView).text = inning.team?.shortName ?: ""

        // A logo is used only when the logos setting is on, the inning has a team, and
        // logo(context) returns a drawable. In every other case the short-name text stays visible.
        var logoLoaded = false
        if (Settings.instance.showLogos) {
            inning.team?.let {
                val logo = it.logo(context)
                logo?.let {
                    logoLoaded = true
                    findViewById<AppCompatImageView>(R.id.logoView).setImageDrawable(logo)
                }
            }
        }

        // Exactly one of name and logo is visible. When no logo loads, the logo view is hidden but
        // keeps any drawable set by an earlier bind.
        findViewById<AppCompatTextView>(R.id.rightTextView).visibility = if (logoLoaded) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(R.id.logoView).visibility = if (logoLoaded) View.VISIBLE else View.GONE
    }
}
