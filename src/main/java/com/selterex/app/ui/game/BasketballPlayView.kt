/*
 * Binds a basketball play row with a game clock, the description, and a team marker that is either
 * the team's logo or its shortNameMax5 text. Scoring plays also get a themed score background.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.utils.ThemeUtils.themedColor
import com.selterex.app.model.Settings
import com.selterex.library.base.model.Play
import com.sports.scores.baseball.schedule.atlanta.braves.R.color

class BasketballPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val scoreBackgroundColor = themedColor(color.score_background_dark, color.score_background_light)

    fun bindPlay(play: Play) {
        // A null or blank time is shown as "0:00" rather than as an empty clock.
        findViewById<AppCompatTextView>(R.id.timeView).text = if (play.time.isNullOrBlank()) "0:00" else play.time
        findViewById<AppCompatTextView>(R.id.descriptionView).text = play.description ?: ""
        // The team text is set before the logo check, so teamView holds the name even when a
        // loaded logo hides it.
        findViewById<AppCompatTextView>(R.id.teamView).text = play.team?.shortNameMax5 ?: ""

        var logoLoaded = false
        if (Settings.instance.showLogos) {
            play.team?.let {
                val logo = it.logo(context)
                logo?.let {
                    logoLoaded = true
                    findViewById<AppCompatImageView>(R.id.logoView).setImageDrawable(logo)
                }
            }
        }

        findViewById<AppCompatImageView>(R.id.logoView).visibility = if (logoLoaded) View.VISIBLE else View.GONE

        findViewById<AppCompatTextView>(R.id.teamView).visibility = if (logoLoaded) View.GONE else View.VISIBLE

        // Non-scoring plays reset to transparent, so a row bound again does not keep an earlier
        // score tint.
        setBackgroundColor(if (play.isScore) scoreBackgroundColor else Color.TRANSPARENT)
    }
}
