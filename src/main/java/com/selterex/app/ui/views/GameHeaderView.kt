/*
 * Renders a game header: team names, logos, records and scores for both sides, a central status
 * text, and, for live baseball, a field view plus a ticker line. updateGame is the single entry
 * point. It fills the team and score views, picks the status text and colour from the game's
 * state, and ends by calling updateLiveStatus, which may hide the status text and show the field.
 * The inflated field view and the remembered default status colour are kept across calls, so one
 * instance can be refreshed again and again with new Game data.
 */
package com.selterex.app.ui.views

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.game.GameStatusHelper
import com.selterex.app.extensions.setTextAnimated
import com.selterex.app.utils.ThemeUtils.themedColor as themeColor
import com.selterex.app.model.Settings
import com.selterex.app.ui.activities.TeamActivity
import com.selterex.app.ui.game.BaseballFieldView
import com.selterex.app.utils.DensityUtils
import com.selterex.library.base.extensions.setRelativeSize
import com.selterex.library.base.extensions.startTimeText
import com.selterex.library.base.extensions.tbdTimeText
import com.selterex.library.base.model.Game
import java.util.Locale

class GameHeaderView : FrameLayout {

    /**
     * Null until the first live, non-warm-up baseball update inflates it from its ViewStub; after
     * that it is reused and only its visibility changes.
     */
    private var baseballField: BaseballFieldView? = null

    /**
     * Highlight colour for the ticker and for cancelled, postponed, delayed or suspended statuses,
     * resolved once from a dark/light colour pair when the view is created.
     */
    private val statusHighlightColor = themeColor(
        R.color.game_status_highlight_dark,
        R.color.game_status_highlight_light
    )

    // The status view's own colour from the layout, for statuses that are not highlighted.
    private val statusColor by lazy { findViewById<AppCompatTextView>(R.id.statusView).textColors }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun hideBaseballField() {
        baseballField?.visibility = View.GONE
    }

    /**
     * Warm-up shows a text label and returns early, leaving the ticker as it was. Otherwise live
     * data hides the status text and shows the field, and a game without live baseball data hides
     * the field. The ticker then gets the live ticker text in highlight colour, or is cleared.
     */
    private fun updateLiveStatus(game: Game) {
        val baseball = game.baseballLive
        val showBaseball = baseball != null
        if (baseball != null) {
            if (baseball.isPregameOrWarmup) {
                findViewById<AppCompatTextView>(R.id.statusView)?.text = "Warm-up"
                baseballField?.visibility = View.GONE
                return
            } else {
                findViewById<AppCompatTextView>(R.id.statusView).visibility = View.GONE
                // A ViewStub can be inflated only once, so the inflated field is stored, and the
                // centre layout's minimum height is raised to 62 dp at that moment to fit it.
                if (baseballField == null) {
                    baseballField = findViewById<ViewStub>(R.id.baseballFieldStub).inflate() as BaseballFieldView
                    findViewById<FrameLayout>(R.id.centerLayout).minimumHeight = DensityUtils.dpToPx(62)
                }

                baseballField?.updateFieldInfo(baseball.fieldInfo, true)
            }
        }

        // Reached only with no live data or past warm-up; with no live data this hides a field
        // left over from an earlier update.
        baseballField?.visibility = if (showBaseball) View.VISIBLE else View.GONE

        if (!game.baseballLive?.ticker.isNullOrBlank()) {
            findViewById<AppCompatTextView>(R.id.tickerView)?.text = game.baseballLive?.ticker
            findViewById<AppCompatTextView>(R.id.tickerView)?.setTextColor(statusHighlightColor)
        } else {
            findViewById<AppCompatTextView>(R.id.tickerView)?.text = ""
        }
    }

    /**
     * Returns without touching any view when either team is missing; forImage makes live scores
     * skip the text animation.
     */
    fun updateGame(game: Game, forImage: Boolean = false) {
        val home = game.homeTeam ?: return
        val away = game.awayTeam ?: return

        if (Settings.instance.showLongTeamNames) {
            // Upper-casing with Locale.US keeps the text independent of the device locale; the
            // first location.length characters, the location line, get a 0.9 relative size, so a
            // six-letter location covers indices 0 to 6 and the name line stays full size.
            val homeTeamName = SpannableString("${home.location.uppercase(Locale.US)}\n${home.nameModified.uppercase(Locale.US)}").apply { setRelativeSize(0.9f, 0, home.location.length) }
            val awayTeamName = SpannableString("${away.location.uppercase(Locale.US)}\n${away.nameModified.uppercase(Locale.US)}").apply { setRelativeSize(0.9f, 0, away.location.length) }
            findViewById<AppCompatTextView>(R.id.awayNameView)?.maxLines = 2
            findViewById<AppCompatTextView>(R.id.homeNameView)?.maxLines = 2
            findViewById<AppCompatTextView>(R.id.awayNameView)?.text = awayTeamName
            findViewById<AppCompatTextView>(R.id.homeNameView)?.text = homeTeamName
        } else {
            findViewById<AppCompatTextView>(R.id.awayNameView)?.text = away.nameModified
            findViewById<AppCompatTextView>(R.id.homeNameView)?.text = home.nameModified
        }

        // Only non-temporary teams are wired to open TeamActivity with their id.
        if (!home.isTemporary) {
            findViewById<LinearLayout>(R.id.homeTeamLayout)?.setOnClickListener { TeamActivity.launch(home.id, context) }
        }

        if (!away.isTemporary) {
            findViewById<LinearLayout>(R.id.awayTeamLayout)?.setOnClickListener { TeamActivity.launch(away.id, context) }
        }

        if (Settings.instance.showLogos) {
            // A null logo leaves whatever drawable the image view already had, yet the view is
            // still made visible below.
            home.logo(context, true)?.let { findViewById<AppCompatImageView>(R.id.homeLogoView)?.setImageDrawable(it) }
            away.logo(context, true)?.let { findViewById<AppCompatImageView>(R.id.awayLogoView)?.setImageDrawable(it) }
            findViewById<AppCompatImageView>(R.id.homeLogoView).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.awayLogoView).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.homeLogoView).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.awayLogoView).visibility = View.GONE
        }

        if (!game.isPreseason) {
            // The text is compared first so an unchanged record is not reassigned; the boolean
            // passed is true for home and false for away.
            if (findViewById<AppCompatTextView>(R.id.homeRecordView)?.text != home.getRecordForGame(game, true)) {
                findViewById<AppCompatTextView>(R.id.homeRecordView)?.text = home.getRecordForGame(game, true)
            }
            if (findViewById<AppCompatTextView>(R.id.awayRecordView)?.text != away.getRecordForGame(game, false)) {
                findViewById<AppCompatTextView>(R.id.awayRecordView)?.text = away.getRecordForGame(game, false)
            }
            findViewById<AppCompatTextView>(R.id.homeRecordView)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.awayRecordView)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.homeRecordView)?.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.awayRecordView)?.visibility = View.GONE
        }

        if (game.isLive) {
            // forImage sets the score text directly instead of going through setTextAnimated.
            if (forImage) {
                findViewById<AppCompatTextView>(R.id.homeScoreView)?.text = "${game.homeScore}"
                findViewById<AppCompatTextView>(R.id.awayScoreView)?.text = "${game.awayScore}"
            } else {
                findViewById<AppCompatTextView>(R.id.homeScoreView)?.setTextAnimated(game.homeScore.toString())
                findViewById<AppCompatTextView>(R.id.awayScoreView)?.setTextAnimated(game.awayScore.toString())
            }
            findViewById<AppCompatTextView>(R.id.homeScoreView)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.awayScoreView)?.visibility = View.VISIBLE
        } else if (game.isComplete) {
            findViewById<AppCompatTextView>(R.id.homeScoreView)?.text = game.homeScore.toString()
            findViewById<AppCompatTextView>(R.id.awayScoreView)?.text = game.awayScore.toString()
            findViewById<AppCompatTextView>(R.id.homeScoreView)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.awayScoreView)?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the score views' space, so the layout does not
            // shift before a game has scores.
            findViewById<AppCompatTextView>(R.id.homeScoreView)?.visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.awayScoreView)?.visibility = View.INVISIBLE
        }

        // Reset on every update so a highlight from an earlier cancelled or delayed state does not
        // persist; this is also the first read of the lazy statusColor, so it captures the layout
        // colour before any highlight is applied.
        findViewById<AppCompatTextView>(R.id.statusView)?.setTextColor(statusColor)
        if (game.isScheduled) {
            // The TBD line is added only when this is not a second game; a second game gets the
            // Game N prefix below instead.
            val tbd = if (game.isTimeTBD && !game.isGame2) "\nTBD" else ""
            var startTime = if (game.isTimeTBD) { "${game.start.tbdTimeText(context)}$tbd" } else { game.start.startTimeText(context) }
            // When the text already breaks after its first space, put every word on its own line
            if (startTime.indexOf("\n") > startTime.indexOf(" ")) {
                // Example: "ab cd\nTBD" has its newline at 5 and first space at 2, so it becomes
                // "ab\ncd\nTBD"; text with no newline gives indexOf -1 and is left as is.
                startTime = startTime.replace(" ", "\n")
            }
            if (game.isGame2) {
                // Example: gameNumber 2 turns "ab\ncd" into "Game 2\nab\ncd".
                startTime = "Game ${game.gameNumber}\n$startTime"
            }
            findViewById<AppCompatTextView>(R.id.statusView)?.text = startTime
            findViewById<AppCompatTextView>(R.id.statusView)?.visibility = View.VISIBLE
        } else if (game.isComplete) {
            findViewById<AppCompatTextView>(R.id.statusView)?.text = game.statusDisplay(context, GameStatusHelper.isStatusHidden(game))
            findViewById<AppCompatTextView>(R.id.statusView)?.visibility = View.VISIBLE
            hideBaseballField()
        } else if (game.isCancelledOrPostponed) {
            findViewById<AppCompatTextView>(R.id.statusView)?.text = game.statusDisplay(context, GameStatusHelper.isStatusHidden(game))
            findViewById<AppCompatTextView>(R.id.statusView)?.setTextColor(statusHighlightColor)
            findViewById<AppCompatTextView>(R.id.statusView)?.visibility = View.VISIBLE
            hideBaseballField()
        } else if (game.isDelayed || game.isSuspended) {
            // Shows the live ticker when it has text, falling back to statusDisplay otherwise.
            findViewById<AppCompatTextView>(R.id.statusView)?.text = if (!game.baseballLive?.ticker.isNullOrBlank()) { game.baseballLive?.ticker } else { game.statusDisplay(context, GameStatusHelper.isStatusHidden(game)) }
            findViewById<AppCompatTextView>(R.id.statusView)?.setTextColor(statusHighlightColor)
            findViewById<AppCompatTextView>(R.id.statusView)?.visibility = View.VISIBLE
            hideBaseballField()
        }

        // Runs last so its changes to the status view and the field override the state-based
        // branches above.
        updateLiveStatus(game)
    }
}
