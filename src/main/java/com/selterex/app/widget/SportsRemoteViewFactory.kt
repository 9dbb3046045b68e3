/*
 * Feeds game rows to a collection widget. onCreate loads the list, either at once or after
 * initialization in a background coroutine. onDataSetChanged fetches the resolved day's games
 * through the companion's fetchGames and sorts them. getViewAt binds one game into a fresh
 * RemoteViews built from the single row layout. Binding runs through bindGame, which resets the
 * row, fills both team rows and the right-hand status, shows the field diagram for live games,
 * then sets the bottom line. The companion holds a day and a timestamp shared by all instances,
 * plus checks that scan a game list.
 */
package com.selterex.app.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.selterex.app.AppConfig
import com.selterex.app.SportsApp
import com.selterex.app.game.GameStatusHelper
import com.selterex.app.global.Initialization
import com.selterex.app.model.Settings
import com.selterex.app.utils.ThemeUtils
import com.selterex.library.base.extensions.formatTime
import com.selterex.library.base.extensions.startTimeText
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.Poll
import com.selterex.library.base.model.Team
import com.selterex.library.base.repository.GameRepo
import com.sports.scores.baseball.schedule.atlanta.braves.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.LocalDate
import timber.log.Timber

/**
 * The intent parameter is accepted but not read; the row context comes from the context property.
 */
class SportsRemoteViewFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Replaced as a whole on each refresh rather than changed in place. getCount, getViewAt and
     * getItemId all index into it.
     */
    private var games = listOf<Game>()
    @LayoutRes
    private val layoutId = R.layout.view_widget_game_row

    override fun onCreate() {
        Timber.d("onCreate, isDatabaseLoaded? ${AppConfig.isOnline}")
        if (!AppConfig.isOnline) {
            // When AppConfig.isOnline is false, initialization runs off the calling thread, and
            // the list is only filled once it finishes. Until then getCount() returns zero. A
            // failure is logged and leaves the list empty.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The shared timestamp is stamped before initialization, so it records when
                    // the background load began.
                    setNow(DateTime.now())
                    Initialization.initialize(true)
                    onDataSetChanged()
                } catch (e: Throwable) {
                    Timber.e("onCreate initialization failed: $e")
                }
            }
        } else {
            onDataSetChanged()
        }
    }

    /**
     * The log shows the size of the previous list, because it runs before the reassignment.
     */
    override fun onDataSetChanged() {
        Timber.d("onDataSetChanged ${games.size}")
        // Each key sorts false before true, so the order is: games with a favorite team, then live
        // games, then unfinished ones, then games not postponed or cancelled, then those with a
        // known time, then earlier start, then not delayed. The game id breaks any remaining tie.
        // For example, a live favorite comes before a finished favorite, and both come before any
        // non-favorite game.
        games = fetchGames().sortedWith(
            compareBy<Game> { !(it.homeTeam?.isFavorite == true || it.awayTeam?.isFavorite == true) }
                .thenBy { !it.isLive }
                .thenBy { it.isComplete }
                .thenBy { it.isPostponed || it.isCancelled }
                .thenBy { it.isTimeTBD }
                .thenBy { it.start }
                .thenBy { it.isDelayed }
                .thenBy { it.id }
        )
    }

    @ColorInt
    private fun getBorderColor(): Int {
        return ThemeUtils.themedColor(R.color.border_widget_dark, R.color.border_widget_light)
    }

    @ColorInt
    private fun getStatusHighlightColor(): Int {
        return ThemeUtils.themedColor(R.color.game_status_highlight_dark, R.color.game_status_highlight_light)
    }

    @DrawableRes
    private fun getRadioIcon(): Int {
        return ThemeUtils.themedDrawable(R.drawable.icon_radio_dark, R.drawable.icon_radio_light)
    }

    @ColorInt
    private fun getRecordColor(): Int {
        return ThemeUtils.themedColor(R.color.game_record_dark, R.color.game_record_light)
    }

    @ColorInt
    private fun getScoreColor(): Int {
        return ThemeUtils.themedColor(R.color.game_score_dark, R.color.game_score_light)
    }

    @ColorInt
    private fun getStatusColor(): Int {
        return ThemeUtils.themedColor(R.color.game_status_dark, R.color.game_status_light)
    }

    @ColorInt
    private fun getTeamColor(): Int {
        return ThemeUtils.themedColor(R.color.game_team_dark, R.color.game_team_light)
    }

    @DrawableRes
    private fun getTvIcon(): Int {
        return ThemeUtils.themedDrawable(R.drawable.icon_tv_dark, R.drawable.icon_tv_light)
    }

    /**
     * Passing 0 as the icon clears any left drawable on the bottom status.
     */
    private fun setBottomStatus(text: CharSequence?, views: RemoteViews, @ColorInt color: Int) {
        setBottomStatusText(text, views, color, 0)
    }

    private fun setBottomStatusText(
        text: CharSequence?,
        views: RemoteViews,
        @ColorInt color: Int,
        @DrawableRes icon: Int
    ) {
        // A null, empty or whitespace-only text hides the line instead of showing a blank row.
        if (text.isNullOrBlank()) {
            views.setViewVisibility(R.id.status_bottom, View.GONE)
        } else {
            views.setViewVisibility(R.id.status_bottom, View.VISIBLE)
            views.setTextViewText(R.id.status_bottom, text)
            views.setTextColor(R.id.status_bottom, color)
            // The icon goes in the start (left) slot only; the other three slots are cleared.
            views.setTextViewCompoundDrawables(R.id.status_bottom, icon, 0, 0, 0)
        }
    }

    /**
     * Finished, postponed and cancelled games never get a TV or radio line.
     */
    private fun updateBottomStatus(game: Game, @ColorInt color: Int, views: RemoteViews) {
        if (game.isComplete || game.isPostponed || game.isCancelled) {
            views.setViewVisibility(R.id.status_bottom, View.GONE)
            return
        }

        val settings = Settings.instance
        val showTv = (settings.showTvInGameList && !game.tv.isNullOrBlank())
        if (showTv) {
            setBottomStatusText(game.tv, views, color, getTvIcon())
            // This 12sp overrides the 13sp that bindGame sets just before calling here.
            views.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        // TV takes precedence: radio is considered only when the TV line was not shown, so at most
        // one of the two appears.
        val showRadio = (!showTv && settings.showRadioInGameList && !game.radio.isNullOrBlank())
        if (showRadio) {
            setBottomStatusText(game.radio, views, color, getRadioIcon())
            views.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        // This overrides the visibility set inside setBottomStatusText, so the line stays hidden
        // when neither setting produced text.
        views.setViewVisibility(R.id.status_bottom, if (showTv || showRadio) View.VISIBLE else View.GONE)
    }

    private fun updateTeamRow(team: Team, game: Game, views: RemoteViews, isHome: Boolean) {
        // Set team rank postfix
        val pollRank = Poll.rankFor(team) ?: 0
        val postfix = if (pollRank > 0) {
            " ($pollRank)"
        } else {
            ""
        }

        var teamName = team.nameModified
        // This exact name is shortened only once the game has started.
        if (teamName == "Washington" && game.hasStarted) {
            teamName = "Wash."
        }
        Timber.d("updateTeamName: $teamName")

        // Set team name + postfix
        val teamNameText = SpannableStringBuilder(teamName)
        // Only the appended postfix is shrunk. For "Atlanta" ranked 5 the text is "Atlanta (5)",
        // and the span covers the last 4 characters at 90% size.
        if (postfix.isNotBlank()) {
            teamNameText.append(postfix)
            val spanSize = RelativeSizeSpan(0.9f)
            teamNameText.setSpan(
                spanSize,
                teamNameText.length - postfix.length,
                teamNameText.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        val nameId = if (isHome) R.id.home_name else R.id.away_name
        views.setTextColor(nameId, getTeamColor())

        // A resource id of 0 clears the end drawable, so rows for non-favorite teams carry no
        // marker.
        val favoriteDrawable = if (team.isFavorite) R.drawable.favorite_list else 0
        views.setTextViewCompoundDrawables(
            nameId,
            0,
            0,
            favoriteDrawable,
            0
        )
        views.setTextViewText(
            nameId,
            teamNameText
        )

        // Set team logo
        val logoId = if (isHome) R.id.home_logo else R.id.away_logo
        // A logo is shown only when the setting is on and logoResource returns a positive id. The
        // call is repeated when the id is applied.
        val showLogo = Settings.instance.showLogos && team.logoResource(context) > 0
        if (showLogo) {
            views.setImageViewResource(logoId, team.logoResource(context))
            views.setViewVisibility(logoId, View.VISIBLE)
        } else {
            views.setViewVisibility(logoId, View.GONE)
        }
    }

    /**
     * Live games leave the right status empty, because their state appears in the field diagram
     * and the bottom line.
     */
    private fun updateStatusRight(game: Game, views: RemoteViews, context: Context) {
        if (game.isLive) {
            views.setTextViewText(
                R.id.status_right,
                ""
            )
            return
        }

        // A game on the current local date gets a single line: "TBD", the start time, or the
        // final/postponed status. Games on other days get a second line with the formatted time.
        if (game.startDay.isEqual(LocalDate())) {
            if (game.isTimeTBD) {
                views.setTextViewText(
                    R.id.status_right,
                    "TBD"
                )
            } else if (!game.isComplete && !game.isPostponed && !game.isCancelled) {
                views.setTextViewText(
                    R.id.status_right,
                    game.start.startTimeText(context)
                )
            } else {
                views.setTextViewText(
                    R.id.status_right,
                    game.statusDisplay(context, GameStatusHelper.isStatusHidden(game))
                )
            }
            return
        }

        if (game.isTimeTBD) {
            // For example, an undated-time game on another day shows "TBD" over the formatted
            // start.
            views.setTextViewText(
                R.id.status_right,
                "TBD\n" + game.start.formatTime(
                    context
                )
            )
        } else if (game.isComplete || game.isPostponed || game.isCancelled) {
            views.setTextViewText(
                R.id.status_right,
                game.statusDisplay(
                    context,
                    GameStatusHelper.isStatusHidden(game)
                ) + "\n" + game.start.formatTime(context)
            )
        } else {
            views.setTextViewText(
                R.id.status_right,
                game.start.startTimeText(context)
            )
        }
    }

    /**
     * Rows are built the same way for every position. The first steps set colours and defaults, so
     * that only the branches below turn the field, triangles and status lines on.
     */
    private fun bindGame(views: RemoteViews, game: Game) {

        val home = game.homeTeam
        val away = game.awayTeam

        // All games
        views.setTextColor(R.id.away_score, getScoreColor())
        views.setTextColor(R.id.home_score, getScoreColor())
        views.setTextColor(R.id.status_right, getStatusColor())
        views.setTextColor(R.id.status_bottom, getStatusColor())

        // If applying the border colours throws, the error is logged and the rest of the row is
        // still bound.
        try {
            views.setInt(R.id.right_border, "setBackgroundColor", getBorderColor())
            views.setInt(R.id.bottom_border, "setBackgroundColor", getBorderColor())
        } catch (e: Throwable) {
            Timber.e(e)
        }

        views.setViewVisibility(R.id.baseball_field_layout, View.GONE)
        views.setTextViewText(R.id.status_bottom, "")
        views.setTextViewText(R.id.status_right, "")
        views.setViewVisibility(R.id.home_triangle, View.GONE)
        views.setViewVisibility(R.id.away_triangle, View.GONE)

        // A game missing either team shows dashes with no scores. No status or team logic runs.
        if (home == null || away == null) {
            views.setTextViewText(R.id.away_name, "--")
            views.setTextViewText(R.id.home_name, "--")
            views.setTextViewText(R.id.away_score, "")
            views.setTextViewText(R.id.home_score, "")
            return
        }

        updateTeamRow(home, game, views, isHome = true)
        updateTeamRow(away, game, views, isHome = false)
        updateStatusRight(game, views, context)

        // Sets the default size for the bottom line. updateBottomStatus shrinks it to 12sp for TV
        // or radio text.
        views.setTextViewTextSize(R.id.status_bottom, TypedValue.COMPLEX_UNIT_SP, 13f)

        // Marks whether the live branch already filled the bottom line, so the record-coloured
        // TV/radio fallback does not overwrite it.
        var statusBottomSet = false
        when {
            game.isLive -> {
                views.setTextViewText(
                    R.id.home_score,
                    if (GameStatusHelper.isStatusHidden(game)) "" else "${game.homeScore}"
                )
                views.setTextViewText(
                    R.id.away_score,
                    if (GameStatusHelper.isStatusHidden(game)) "" else "${game.awayScore}"
                )


                if (AppConfig.isDarkTheme) {
                    views.setImageViewResource(R.id.field_image, R.drawable.baseball_field_dark)
                } else {
                    views.setImageViewResource(R.id.field_image, R.drawable.baseball_field_light)
                }
                views.setTextColor(R.id.field_top_status, getStatusColor())
                views.setTextColor(R.id.field_bottom_status, getStatusColor())

                // Without live data the bottom status is left as it is
                (game.baseballLive ?: return).let {
                    views.setViewVisibility(R.id.baseball_field_layout, View.VISIBLE)
                    views.setTextViewText(R.id.field_top_status, it.fieldInfo?.inning ?: "")
                    views.setTextViewText(R.id.field_bottom_status, it.fieldInfo?.count ?: "")
                    views.setViewVisibility(
                        R.id.base_1,
                        if (it.fieldInfo?.runnerOnFirst == true) View.VISIBLE else View.GONE
                    )
                    views.setViewVisibility(
                        R.id.base_2,
                        if (it.fieldInfo?.runnerOnSecond == true) View.VISIBLE else View.GONE
                    )
                    views.setViewVisibility(
                        R.id.base_3,
                        if (it.fieldInfo?.runnerOnThird == true) View.VISIBLE else View.GONE
                    )

                    when {
                        // A delay takes priority: the ticker is shown in the highlight colour,
                        // even if statusLine1 has text.
                        game.isDelayed -> {
                            setBottomStatus(it.ticker, views, getStatusHighlightColor())
                            statusBottomSet = true
                        }
                        !it.statusLine1.isNullOrBlank() -> {
                            setBottomStatus(it.statusLine1, views, getStatusColor())
                            statusBottomSet = true
                        }
                    }
                }
            }
            // A finished game whose status is hidden falls through to the else branch, so its
            // scores stay blank.
            game.isComplete && !GameStatusHelper.isStatusHidden(game) -> {
                val homeScore = game.homeScore
                val awayScore = game.awayScore
                views.setTextViewText(R.id.home_score, "$homeScore")
                views.setTextViewText(R.id.away_score, "$awayScore")

                when {
                    // Only the winner's triangle is shown. On a tie neither triangle appears,
                    // since both were hidden earlier.
                    homeScore > awayScore -> views.setViewVisibility(R.id.home_triangle, View.VISIBLE)
                    homeScore < awayScore -> views.setViewVisibility(R.id.away_triangle, View.VISIBLE)
                }
            }
            else -> {
                views.setTextViewText(R.id.home_score, "")
                views.setTextViewText(R.id.away_score, "")
            }
        }

        if (!statusBottomSet) {
            // The record colour is used here, unlike the status colour used for live lines.
            updateBottomStatus(game, getRecordColor(), views)
        }
    }

    /**
     * Each call builds a new RemoteViews from the one row layout.
     */
    override fun getViewAt(position: Int): RemoteViews {
        Timber.d("getViewAt($position): ${AppConfig.isDarkTheme}")
        val views = RemoteViews(SportsApp.instance.packageName, layoutId)
        // A position past the end returns the blank layout. For example, with 3 games, position 3
        // gives 3 > 2 and an empty row.
        if (position > games.size - 1) {
            return views
        }

        // Parse game from position
        val game = games[position]

        // Populate row contents
        bindGame(
            views,
            game
        )

        // Set row click action
        val fillInIntent = Intent()
        val extras = Bundle()
        // RemoteViews fill-in intents are merged into the click template set on the collection, so
        // each row contributes only its game id under "gid".
        extras.putInt("gid", game.id)
        fillInIntent.putExtras(extras)
        views.setOnClickFillInIntent(R.id.container, fillInIntent)

        return views
    }

    override fun getCount(): Int {
        return games.size
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(SportsApp.instance.packageName, layoutId)
    }

    /**
     * One view type matches the single layout used for rows and the loading view.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Stable ids come from the game id, so a row keeps its id when a refresh reorders the list.
     */
    override fun getItemId(position: Int): Long {
        // Item id per-row
        return games[position].id.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun onDestroy() {
        // No implementation
    }

    /**
     * These fields are static, so every factory instance reads and writes the same day and
     * timestamp.
     */
    companion object {
        private var today: LocalDate = LocalDate.now()
        private var now: DateTime = DateTime.now()

        fun getToday(): LocalDate {
            return today
        }

        fun getNow(): DateTime {
            return now
        }

        fun setToday(now: LocalDate) {
            today = now
        }

        fun setNow(now: DateTime) {
            SportsRemoteViewFactory.now = now
        }

        /**
         * The current date is passed through GameRepo.resolveDate and stored as today before that
         * day is queried. Any exception is logged and gives an empty list, which empties the
         * widget on the next refresh.
         */
        fun fetchGames(): List<Game> {
            return try {
                setToday(GameRepo.resolveDate(LocalDate.now()))
                GameRepo.gamesOn(getToday())
            } catch (e: Exception) {
                Timber.e(e, "fetchGames")
                listOf()
            }
        }

        fun hasGameToday(games: List<Game>): Boolean {
            // Compares against the current local date, not the resolved today, so the two can
            // differ.
            return games.any { it.start.toLocalDate() == LocalDate.now() }
        }

        fun hasGameStartingSoon(games: List<Game>): Boolean {
            // True when a game that is neither complete nor cancelled starts within the next five
            // minutes or has already started. For example, a start at 19:04 counts at 19:00,
            // because 18:59 is before now.
            return games.any { !it.isCompleteOrCancelled && it.start.minusMinutes(5).isBeforeNow }
        }
    }
}
