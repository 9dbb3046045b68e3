/*
 * Binds one baseball play into a title and a description, and tints the row when the play scored.
 * When outs are known, the title gains a smaller, lighter second line for the outs. When a score
 * is known, the description gains a "Score:" line. Title and text both come from the play through
 * a localizer built from the app instance.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.SportsApp
import com.selterex.app.utils.ThemeUtils.themedColor
import com.selterex.library.base.extensions.setFontFamily
import com.selterex.library.base.extensions.setRelativeSize
import com.selterex.library.base.model.baseball.BaseballPlay
import com.selterex.library.base.util.LocaleUtils
import com.sports.scores.baseball.schedule.atlanta.braves.R.color

class BaseballPlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Chosen once at construction by themedColor from the dark and light score resources, so the
     * tint stays fixed for this view.
     */
    private val scoreBackgroundColor = themedColor(color.score_background_dark, color.score_background_light)

    fun bindPlay(play: BaseballPlay) {
        val outs = play.outs

        if (outs != null) {
            // The outs value is converted with toInt: 0 reads "No outs", 1 reads "1 Out", and any
            // other value, such as 3, reads "3 Outs".
            val outText = when (val outsInt = outs.toInt()) {
                0 -> "No outs"
                1 -> "1 Out"
                else -> "$outsInt Outs"
            }

            val playTitle = play.title(LocaleUtils.getLocalizer(SportsApp.instance)) ?: ""
            val titleOutsText = SpannableStringBuilder(playTitle + "\n" + outText).apply {
                // Both extensions receive playTitle.length + 1, the index just past the newline
                // where the outs text begins. For a 6-character title "Single", that index is 7.
                setRelativeSize(0.9f, playTitle.length + 1)
                setFontFamily("sans-serif-light", playTitle.length + 1)
            }
            findViewById<AppCompatTextView>(R.id.titleView).text = titleOutsText
        } else {
            findViewById<AppCompatTextView>(R.id.titleView).text = play.title(LocaleUtils.getLocalizer(SportsApp.instance))
        }

        // With a score, the description becomes the play text plus a "Score:" line, and the font
        // call gets the index where that line starts. Without a score, it is the plain text, which
        // may be null.
        val playText = play.score?.let { score ->
            val text = play.text(LocaleUtils.getLocalizer(SportsApp.instance)) ?: ""
            SpannableStringBuilder(text + "\nScore: " + score).apply {
                setFontFamily("sans-serif", text.length + 1)
            }
        } ?: play.text(LocaleUtils.getLocalizer(SportsApp.instance))

        findViewById<AppCompatTextView>(R.id.descriptionView).text = playText

        // Non-scoring plays reset to transparent, so a view bound again does not keep the score
        // tint from an earlier play.
        setBackgroundColor(if (play.isScore) scoreBackgroundColor else Color.TRANSPARENT)
    }
}
