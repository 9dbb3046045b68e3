/*
 * Renders one game row in a list: scores or betting odds, the alarm button, TV and radio channels,
 * the game time or result, both team names, and a bottom status line that can hold live baseball
 * detail or the probable pitchers. bind stores the game and an optional team and calls
 * updateViews, which runs each update step in a fixed order. A later step may overwrite views an
 * earlier one set, so that order matters. Child views are found by id on every access. Theme
 * colours, icon resources and the logo size are fixed when the view is constructed, so a theme or
 * setting change only shows on newly built views.
 */
package com.selterex.app.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.selterex.app.R as AppR
import com.selterex.app.game.GameStatusHelper.isStatusHidden as hidesScores
import com.selterex.app.extensions.setLeadingDrawable
import com.selterex.app.extensions.setTrailingDrawable
import com.selterex.app.utils.ThemeUtils.themedColor
import com.selterex.app.utils.ThemeUtils.themedDrawable
import com.selterex.app.model.Settings
import com.selterex.app.ui.AlarmClickListener
import com.selterex.app.ui.activities.BaseActivity
import com.selterex.app.ui.game.BaseballFieldView
import com.selterex.app.ui.game.FootballFieldOldView
import com.selterex.app.utils.AlarmIcons
import com.selterex.app.utils.DensityUtils
import com.selterex.library.base.extensions.addIconSpan
import com.selterex.library.base.extensions.colorSpan
import com.selterex.library.base.extensions.formatDate
import com.selterex.library.base.extensions.formatTime
import com.selterex.library.base.extensions.isTimeUnknown
import com.selterex.library.base.extensions.setRelativeSize as relativeSize
import com.selterex.library.base.extensions.superscript
import com.selterex.library.base.extensions.setFontFamily as typeface
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.Poll
import com.selterex.library.base.model.Team
import com.sports.scores.baseball.schedule.atlanta.braves.R
import timber.log.Timber

class GameView : FrameLayout {

    /**
     * Both constructors take an AttributeSet, so this view is built from layout XML, and
     * onFinishInflate runs once its children exist.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Set only by bind; any update method called before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var game: Game
    /**
     * Optional team whose point of view the row takes. When set, finished games read as Win, Loss
     * or Tie for that team, and that team gets no favourite star.
     */
    private var team: Team? = null
    private var gameId: Int = 0

    // Views of view_game, looked up on each use.
    private val alarmImageView get() = findViewById<ImageView>(R.id.alarmImageView)
    private val rightStatusTextView get() = findViewById<TextView>(R.id.rightStatusTextView)
    private val bottomStatusTextView get() = findViewById<TextView>(R.id.bottomStatusTextView)
    private val bottomStatusLayout get() = findViewById<View>(R.id.bottomStatusLayout)
    private val homeScoreView get() = findViewById<TextView>(R.id.homeScoreView)
    private val awayScoreView get() = findViewById<TextView>(R.id.awayScoreView)
    private val homeTriangleView get() = findViewById<View>(R.id.homeTriangleView)
    private val awayTriangleView get() = findViewById<View>(R.id.awayTriangleView)
    private val channelLayout get() = findViewById<View>(R.id.channelLayout)
    private val tvTextView get() = findViewById<TextView>(R.id.tvTextView)
    private val radioTextView get() = findViewById<TextView>(R.id.radioTextView)
    private val timeView get() = findViewById<TextView>(R.id.timeView)
    private val homeNameView get() = findViewById<TextView>(R.id.homeNameView)
    private val awayNameView get() = findViewById<TextView>(R.id.awayNameView)
    private val container get() = findViewById<View>(R.id.container)

    /**
     * These colours are resolved once at construction from a dark and a light resource through
     * themedColor; rebinding does not read the theme again.
     */
    @ColorInt
    private val liveScoreColor: Int = themedColor(R.color.game_score_in_progress_dark, R.color.game_score_in_progress_light)

    @ColorInt
    private val scoreColor: Int = themedColor(R.color.game_score_dark, R.color.game_score_light)

    @ColorInt
    private val recordColor: Int = themedColor(R.color.game_record_dark, R.color.game_record_light)

    @ColorInt
    private val contrastColor: Int = themedColor(android.R.color.white, android.R.color.black)

    /**
     * Used for the live baseball ticker and for delay or suspension text. updateViews resets the
     * colour to statusBottomColor on each bind.
     */
    @ColorInt
    val highlightColor: Int = themedColor(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)

    @ColorInt
    private val statusBottomColor: Int = themedColor(R.color.game_status_bottom_dark, R.color.game_status_bottom_light)

    @DrawableRes
    private val tvIconRes: Int = themedDrawable(R.drawable.icon_tv_dark, R.drawable.icon_tv_light)

    @DrawableRes
    private val radioIconRes: Int = themedDrawable(R.drawable.icon_radio_dark, R.drawable.icon_radio_light)

    /**
     * Read once at construction. For example, with long team names on, logos are 24 dp square,
     * otherwise 18 dp.
     */
    private val logoSize: Int = if (Settings.instance.showLongTeamNames) longNameSize else shortNameSize

    /**
     * Stays null until a live, non-pregame baseball update inflates the stub; hideFieldViews is a
     * no-op while it is null.
     */
    private var baseballFieldView: BaseballFieldView? = null
    private var footballFieldView: FootballFieldOldView? = null

    companion object {
        val shortNameSize: Int = DensityUtils.dpToPx(18)
        val longNameSize: Int = DensityUtils.dpToPx(24)
    }

    private fun hideFieldViews() {
        footballFieldView?.visibility = View.GONE
        baseballFieldView?.visibility = View.GONE
    }

    /**
     * Hidden for finished, cancelled or postponed games. Otherwise the icon shows whether a game
     * or team alarm exists, and one listener handles both tap and long press. The view's context
     * must be a BaseActivity, or the cast throws ClassCastException.
     */
    private fun updateAlarmButton() {
        if (game.isComplete || game.isCancelledOrPostponed) {
            alarmImageView.visibility = View.GONE
            return
        }

        alarmImageView.visibility = View.VISIBLE
        alarmImageView.setImageDrawable(AlarmIcons.iconFor(context, game.hasGameOrTeamAlarm))
        val listener = AlarmClickListener(game, context as BaseActivity)
        alarmImageView.setOnClickListener(listener)
        alarmImageView.setOnLongClickListener(listener)
    }

    /**
     * Returns without touching any view when the game has no baseball live data. Bottom status
     * priority is delay or suspension first, then the ticker, then plays or statusLine1; if none
     * applies the status row is hidden.
     */
    private fun updateBaseballStatus() {
        val baseballLive = game.baseballLive ?: return

        // Pregame or warm-up shows the probable pitchers in place of the field. A later delay or
        // suspension check can still overwrite that text.
        if (baseballLive.isPregameOrWarmup) {
            rightStatusTextView.text = "Warm-up"
            baseballFieldView?.visibility = View.GONE

            val probables = getProbablePitchersLine()
            bottomStatusTextView.text = probables
            bottomStatusLayout.visibility = if (probables.isBlank()) View.GONE else View.VISIBLE
        } else {
            // A ViewStub can be inflated only once and leaves the layout afterwards, so the
            // inflated view must be cached. Looking the stub up again would return null.
            if (baseballFieldView == null) {
                baseballFieldView = findViewById<ViewStub>(AppR.id.baseballFieldStub).inflate() as BaseballFieldView
            }

            baseballFieldView?.visibility = View.VISIBLE
            baseballFieldView?.updateFieldInfo(baseballLive.fieldInfo)
            rightStatusTextView.visibility = View.GONE
        }

        if (game.isDelayed || game.isSuspended) {
            bottomStatusTextView.text = getSuspendedOrDelayedText()
            bottomStatusTextView.setTextColor(highlightColor)
            bottomStatusLayout.visibility = View.VISIBLE
            bottomStatusTextView.visibility = View.VISIBLE
            return
        }

        val ticker = baseballLive.ticker
        if (ticker != null) {
            bottomStatusLayout.visibility = View.VISIBLE
            bottomStatusTextView.visibility = View.VISIBLE
            bottomStatusTextView.text = ticker
            bottomStatusTextView.setTextColor(highlightColor)
            return
        } else if (game.availablePlays || !baseballLive.statusLine1.isNullOrBlank()) {
            bottomStatusLayout.visibility = View.VISIBLE
            bottomStatusTextView.visibility = View.VISIBLE
            bottomStatusTextView.text = baseballLive.statusLine1
            return
        }

        bottomStatusLayout.visibility = View.GONE
    }

    /**
     * Joins the two probable pitcher lines, away first. With both present the result is away, then
     * "  •  ", then home; with one present it is that one alone; with neither it is empty, and
     * callers then hide the status row.
     */
    private fun getProbablePitchersLine(): CharSequence {
        var line: CharSequence = game.listPreview?.awayProbable?.probableLine(game.awayTeam) ?: ""
        val homeLine: CharSequence = game.listPreview?.homeProbable?.probableLine(game.homeTeam) ?: ""

        if (line.isNotBlank() && homeLine.isNotBlank()) {
            line = SpannableStringBuilder(line).append("  •  ").append(homeLine)
        } else if (line.isBlank()) {
            line = homeLine
        }

        return line
    }

    /**
     * Uses the ticker if one exists, else the delayed or suspended string. A restart time is added
     * only for a suspended game whose start is still ahead. Known time: copy, then " • Restart ",
     * date, space, time. Unknown time: "Restart at " followed by the formatted time.
     */
    private fun getSuspendedOrDelayedText(): String {
        val delayedOrSuspendedCopy = game.baseballLive?.ticker
                ?: if (game.isDelayed) context.getString(R.string.game_status_delayed) else context.getString(R.string.game_status_suspended)

        if (!game.isSuspended || !game.start.isAfterNow)
            return delayedOrSuspendedCopy

        val whenSb = StringBuilder()
        if (game.start.isTimeUnknown()) {
            whenSb.append("at ")
        } else {
            whenSb.append(game.start.formatDate(context))
                    .append(' ')
        }

        whenSb.append(game.start.formatTime(context))

        return "$delayedOrSuspendedCopy • Restart $whenSb"
    }

    /**
     * Live or final games show the scores at 18 sp, live ones in the live colour. Upcoming games
     * with odds enabled show spread or moneyline on the home view and the total on the away view,
     * at 16 sp in the record colour. Otherwise both views are hidden. Sizes and colours are set on
     * every path because a reused view keeps the previous game's values.
     */
    private fun updateScores() {
        if (game.isLive || game.isComplete) {
            homeScoreView.text = game.homeScore.toString()
            awayScoreView.text = game.awayScore.toString()
            awayScoreView.setTextColor(if (game.isLive) liveScoreColor else scoreColor)
            homeScoreView.setTextColor(if (game.isLive) liveScoreColor else scoreColor)
            homeScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            awayScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            homeScoreView.visibility = if (hidesScores(game)) View.GONE else View.VISIBLE
            awayScoreView.visibility = if (hidesScores(game)) View.GONE else View.VISIBLE
        } else if (Settings.instance.showOdds && game.hasOdds && !game.isCancelledOrPostponed) {
            homeScoreView.visibility = View.VISIBLE
            awayScoreView.visibility = View.VISIBLE
            homeScoreView.text = game.odds?.spreadOrMoneyline(game.leagueId)
            awayScoreView.text = game.odds?.total
            awayScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            homeScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            awayScoreView.setTextColor(recordColor)
            homeScoreView.setTextColor(recordColor)
        } else {
            homeScoreView.visibility = View.GONE
            awayScoreView.visibility = View.GONE
        }

        // Marks the winner of a final game; for example, home 5 and away 3 shows only the home
        // triangle. A tie shows neither.
        if (game.isComplete && !hidesScores(game)) {
            homeTriangleView.visibility = if (game.homeScore > game.awayScore) View.VISIBLE else View.GONE
            awayTriangleView.visibility = if (game.homeScore < game.awayScore) View.VISIBLE else View.GONE
        } else {
            homeTriangleView.visibility = View.GONE
            awayTriangleView.visibility = View.GONE
        }
    }

    /**
     * Each channel shows only when its setting is on and its value is not blank. The whole channel
     * row is hidden for finished or cancelled games, or when neither channel applies. updateViews
     * may then reuse this row for the pitchers' line.
     */
    private fun updateBroadcastInfo() {
        val showTv = Settings.instance.showTvInGameList && !game.tv.isNullOrBlank()
        val showRadio = Settings.instance.showRadioInGameList && !game.radio.isNullOrBlank()

        if (game.isCompleteOrCancelled || (!showTv && !showRadio)) {
            channelLayout.visibility = View.GONE
            return
        }

        channelLayout.visibility = View.VISIBLE

        if (showTv) {
            val tvValue = SpannableString("a ${game.tv}")
            tvValue.addIconSpan(context, tvIconRes)
            tvTextView.text = tvValue
            tvTextView.visibility = View.VISIBLE
        } else {
            tvTextView.visibility = View.GONE
        }

        if (showRadio) {
            val radioValue = SpannableString("a ${game.radio}")
            radioValue.addIconSpan(context, radioIconRes)
            radioTextView.text = radioValue
            radioTextView.visibility = View.VISIBLE
        } else {
            radioTextView.visibility = View.GONE
        }
    }

    // updates a team's name, record and logo view
    private fun updateTeamView(t: Team?, view: TextView, home: Boolean) {
        // Builds the label from an optional poll rank, the short or long team name and a smaller,
        // lighter record. A null team shows "--" and has its compound drawables cleared.
        val textSb = SpannableStringBuilder()

        if (t == null) {
            Timber.w("updateView, team is NULL for game ${game.id}")
            view.text = "--"
            view.setCompoundDrawables(null, null, null, null)
            return
        }

        var logo: Drawable? = null
        var favoriteDrawable: Drawable? = null

        // A missing rank counts as 0, and no rank prefix is added.
        val rank = Poll.rankFor(t) ?: 0

        if (rank > 0) {
            textSb.append(rank.toString())
            textSb.superscript(1, 0)
            textSb.colorSpan(contrastColor, 0)
            textSb.append(" ")
        }

        // Long names come from fullNameBreak and may use two lines. The size span covers builder
        // positions 0 up to the newline's index within fullNameBreak. maxLines is set on each bind
        // because the view is reused.
        if (Settings.instance.showLongTeamNames) {
            val lineBreak = t.fullNameBreak.indexOf("\n")
            textSb.append(t.fullNameBreak)
            if (lineBreak > -1) {
                textSb.relativeSize(0.7f, 0, lineBreak)
            }
            view.maxLines = 2
        } else {
            textSb.append(t.name)
            view.maxLines = 1
        }

        if (!game.isPreseason && !hidesScores(game)) {
            // The +1 skips the separating space, so the spans start at the record itself. For
            // example, after "Braves" (length 6) the record spans begin at index 7. Records are
            // left out for preseason games and when scores are hidden.
            val recordIndex = textSb.length + 1
            textSb.append(" ").append(t.getRecordForGame(game, home))
            textSb.relativeSize(0.65f, recordIndex)
            textSb.colorSpan(recordColor, recordIndex)
            textSb.typeface("sans-serif-light", recordIndex)
        }

        view.text = textSb

        if (Settings.instance.showLogos) {
            logo = t.logo(context)
        }

        // The logo is a logoSize square and is present only when logos are enabled.
        logo?.setBounds(0, 0, logoSize, logoSize)
        view.setLeadingDrawable(logo, true)

        // Only want the favorite star for the other team.
        if (t.isFavorite && (team == null || t.id != team?.id)) {
            // Reached for a favourite team when no team is bound, or when the favourite is the
            // bound team's opponent.
            favoriteDrawable = AppCompatResources.getDrawable(context, R.drawable.favorite_list)
        }

        // The star is drawn at a fixed 11 by 13 dp.
        favoriteDrawable?.setBounds(0, 0, DensityUtils.dpToPx(11), DensityUtils.dpToPx(13))
        view.setTrailingDrawable(favoriteDrawable, true)
    }

    // the game time view
    private fun updateTimeView() {
        // Live games hide this view. With a bound team it shows a multi-line summary; without one
        // it shows a compact status or time.
        if (game.isLive) {
            timeView.visibility = View.GONE
            return
        }

        val sb = SpannableStringBuilder()
        timeView.visibility = View.VISIBLE
        val team = this.team

        if (team != null) {
            val week = game.weekDisplay

            if (game.isComplete) {
                if (!hidesScores(game)) {
                    // No winning team id means a tie. Otherwise the bound team's id decides
                    // between a green Win and a red Loss.
                    val won = game.winningTeamId == team.id
                    val tied = game.winningTeamId == null

                    if (game.isFinalShootOut) {
                        sb.append("SO ")
                    } else if (game.isFinalOvertime) {
                        sb.append("OT ")
                    }

                    when {
                        tied -> sb.append("Tie")
                        won -> {
                            sb.append("Win")
                            sb.colorSpan(ContextCompat.getColor(context, R.color.won), 0)
                        }
                        else -> {
                            sb.append("Loss")
                            sb.colorSpan(ContextCompat.getColor(context, R.color.lost), 0)
                        }
                    }

                    // A null period counts as 9 and adds nothing. For example, period 11 turns
                    // "Win" into "Win/11".
                    if ((game.currentPeriod ?: 9) != 9) {
                        sb.append("/").append(game.currentPeriod.toString())
                    }
                    // Both spans start at 0, so any SO or OT prefix and the period suffix get the
                    // medium face and the 1.1 size too.
                    sb.typeface("sans-serif-medium", 0)
                    sb.relativeSize(1.1f, 0)
                    sb.append("\n")

                } else {
                    sb.append(game.statusDisplay(context, hidesScores(game))).append("\n")
                }

                if (!week.isBlank()) {
                    sb.append(week).append("\n")
                }

                sb.append(game.start.formatDate(context))
            } else if (game.isCancelledOrPostponed) {
                sb.append(game.statusDisplay(context, hidesScores(game))).append("\n")
                if (!week.isBlank()) {
                    sb.append(week).append("\n")
                }
                sb.append(game.start.formatDate(context))
            } else if (game.isTimeTBD) {
                if (game.isGame2) {
                    sb.append("Game ${game.gameNumber}\n")
                }
                if (!week.isBlank()) {
                    sb.append(week).append("\n")
                }
                sb.append(game.start.formatDate(context)).append("\nTBD")
            } else {
                if (game.isGame2) {
                    sb.append("Game ${game.gameNumber}\n")
                }
                if (!week.isBlank()) {
                    sb.append(week).append("\n")
                }
                sb.append(game.start.formatDate(context)).append("\n")
                        .append(game.start.formatTime(context))
            }

            timeView.text = sb
            return
        }

        when {
            game.isCompleteOrCancelled -> {
                sb.append(game.statusDisplay(context, hidesScores(game)))
            }
            game.isGame2 -> {
                sb.append("Game ${game.gameNumber}")
                if (!game.isTimeTBD) {
                    sb.append("\n${game.start.formatTime(context)}")
                }
            }
            game.isTimeTBD -> sb.append("TBD")
            else -> sb.append(game.start.formatTime(context))
        }

        timeView.text = sb
    }

    /**
     * The four independent steps run first and the team labels next. The live or non-live branch
     * runs last because it decides the bottom status and, for finished games, overwrites the
     * channel row that updateBroadcastInfo set.
     */
    private fun updateViews() {
        updateScores()
        updateAlarmButton()
        updateBroadcastInfo()
        updateTimeView()

        updateTeamView(game.homeTeam, homeNameView, true)
        updateTeamView(game.awayTeam, awayNameView, false)

        // Resets the colour a previous bind may have left as highlightColor.
        bottomStatusTextView.setTextColor(statusBottomColor)

        if (game.isLive) {
            rightStatusTextView.visibility = View.VISIBLE
            updateBaseballStatus()
        } else {
            rightStatusTextView.visibility = View.GONE
            hideFieldViews()

            // Upcoming, not cancelled games show the probable pitchers, and the row is hidden when
            // none are known.
            if (!game.isCompleteOrCancelled) {
                val probables = getProbablePitchersLine()
                bottomStatusTextView.text = probables
                bottomStatusLayout.visibility = if (probables.isBlank()) View.GONE else View.VISIBLE
                return
            }

            // Only finished games with shown scores and a completed-game summary go on to the
            // pitchers' line.
            if (!game.isComplete || hidesScores(game) || (game.listComplete == null)) {
                bottomStatusLayout.visibility = View.GONE
                return
            }

            // The line holds "Win: " plus the winner's line and "  •  Loss: " plus the loser's
            // line. With only a losing pitcher it starts with the separator. It goes in
            // tvTextView, radio is hidden, and the channel row is hidden when the line is blank.
            val statusLine = SpannableStringBuilder()
            game.listComplete?.winningPitcher?.let {
                statusLine.append("Win: ").append(it.gameListLine)
            }

            game.listComplete?.losingPitcher?.let {
                statusLine.append("  •  Loss: ").append(it.gameListLine)
            }

            statusLine.relativeSize(1.1f, 0)
            tvTextView.text = statusLine
            tvTextView.setTextColor(statusBottomColor)
            radioTextView.visibility = View.GONE
            tvTextView.visibility = if (statusLine.isBlank()) View.GONE else View.VISIBLE
            channelLayout.visibility = if (statusLine.isBlank()) View.GONE else View.VISIBLE
            bottomStatusLayout.visibility = View.GONE
        }
    }

    /**
     * The only entry point that sets the game; it must run before the view is laid out with data,
     * and it redraws every part on each call.
     */
    fun bind(game: Game, team: Team?) {
        this.game = game
        this.team = team
        this.gameId = game.id
        updateViews()
    }

    /**
     * Runs once after the XML children exist. It lifts the bottom status by 4 dp, sets the list
     * ripple background, and on screens at most 800 dp wide shrinks five text views to 13 sp.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        bottomStatusTextView.translationY = DensityUtils.dpToFloat(-4)
        container.background = Settings.instance.theme.rippleListDrawable()

        if (DensityUtils.screenWidthDp <= 800) {
            tvTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            radioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            bottomStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            rightStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
    }
}
