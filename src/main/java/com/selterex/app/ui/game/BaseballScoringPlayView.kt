/*
 * Shows one scoring play as a single description block plus a team marker, which is either the
 * team's logo or its short name. The block is one spannable: the title, a bullet and "Score: …" on
 * the first line, then the play text on the next. The regular font is applied to the first line
 * only.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.SportsApp
import com.selterex.app.model.Settings
import com.selterex.library.base.extensions.setFontFamily
import com.selterex.library.base.model.baseball.BaseballPlay
import com.selterex.library.base.util.LocaleUtils

class BaseballScoringPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    fun bindScoringPlay(play: BaseballPlay) {
        var scoringText = SpannableStringBuilder(play.title(LocaleUtils.getLocalizer(SportsApp.instance)) ?: "")
        // The bullet separator is added only after a non-blank title. A play with no title but a
        // score therefore starts directly with "Score: ", while a title "Home Run" reads "Home Run
        // •  Score: " followed by the score.
        play.score?.let { score ->
            if (!scoringText.isBlank()) {
                scoringText.append("  \u2022  ")
            }
            scoringText.append("Score: " + score)
        }
        // titleLen is taken before the play text is appended, so it marks the end of the
        // title-and-score line and bounds the font span.
        val titleLen = scoringText.length

        // A null play text adds nothing, so neither "null" nor an empty second line is shown.
        play.text(LocaleUtils.getLocalizer(SportsApp.instance))?.let { scoringText.append("\n" + it) }

        // Title and score line use the regular font
        scoringText.setFontFamily("sans-serif", 0, titleLen)

        var logoLoaded = false
        if (Settings.instance.showLogos) {
            play.team?.let {
                val logo = it.logo(context)
                if (logo != null) {
                    logoLoaded = true
                    findViewById<AppCompatImageView>(R.id.logoView).setImageDrawable(logo)
                }
            }
        }

        // The team name is written only when no logo loaded. When a logo is shown, teamView is
        // hidden and keeps its previous text.
        if (!logoLoaded) {
            findViewById<AppCompatTextView>(R.id.teamView).text = play.team?.shortName
        }

        findViewById<AppCompatTextView>(R.id.teamView).visibility = if (logoLoaded) View.GONE else View.VISIBLE
        findViewById<AppCompatImageView>(R.id.logoView).visibility = if (logoLoaded) View.VISIBLE else View.GONE

        findViewById<AppCompatTextView>(R.id.descriptionView).text = scoringText
    }
}
