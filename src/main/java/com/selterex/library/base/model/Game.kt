package com.selterex.library.base.model

import android.content.Context
import android.text.format.DateFormat
import com.selterex.library.base.model.baseball.BaseballFieldInfo
import com.selterex.library.base.network.intOrNull
import com.selterex.library.base.network.objects
import com.selterex.library.base.network.stringOrNull
import com.selterex.library.base.repository.LeagueRepo
import com.selterex.library.base.repository.TeamRepo
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.json.JSONObject
import java.util.Locale

/**
 * A game as the scores server sends it. The status flags all follow [status], the server's status
 * key: scheduled, warmup, in_progress, delayed, suspended, final, final_ot, final_so, postponed,
 * cancelled. The detail fields (odds, weather, player stats, ...) are there when the server sent them.
 */
class Game(json: JSONObject) : GameItem, Alarmable {
    /**
     * Required: a game without "id" throws.
     */
    val id: Int = json.getInt("id")
    /**
     * 0 when missing; LeagueRepo then finds no league, and statusDisplay falls back to
     * currentPeriod.
     */
    val leagueId: Int = json.optInt("leagueId")
    /**
     * A missing status counts as scheduled.
     */
    val status: String = json.optString("status", STATUS_SCHEDULED)
    /**
     * Required. Text that cannot be parsed throws.
     */
    val start: DateTime = DateTime.parse(json.getString("start"))
    /**
     * The server's day, when sent, takes precedence over the date of start.
     */
    val startDay: LocalDate = json.stringOrNull("startDay")?.let { LocalDate.parse(it) } ?: start.toLocalDate()
    val isTimeTBD: Boolean = json.optBoolean("timeTbd")
    /**
     * 1 when missing, so only an explicit 2 or more marks a later game.
     */
    val gameNumber: Int = json.optInt("gameNumber", 1)
    val isPreseason: Boolean = json.optBoolean("preseason")
    val weekDisplay: String = json.optString("week")

    /**
     * 0 when missing. TeamRepo then finds no team, and names read as empty.
     */
    private val homeTeamId: Int = json.optInt("homeTeamId")
    private val awayTeamId: Int = json.optInt("awayTeamId")
    /**
     * Scores are 0 when missing, so an unscored game compares as a tie.
     */
    val homeScore: Int = json.optInt("homeScore")
    val awayScore: Int = json.optInt("awayScore")

    /** The records the server sent with the game, e.g. after it for a final one. */
    val homeRecord: String? = json.stringOrNull("homeRecord")
    /**
     * Null when not sent.
     */
    val awayRecord: String? = json.stringOrNull("awayRecord")

    /** Inning (or period) the game is in, or ended in. */
    val currentPeriod: Int? = json.intOrNull("period")

    val tv: String? = json.stringOrNull("tv")
    val radio: String? = json.stringOrNull("radio")
    val bowl: String? = json.stringOrNull("bowl")
    val stadium: String? = json.stringOrNull("venue")
    val availablePlays: Boolean = json.optBoolean("hasPlays")
    val hasShownCloseGameNotification: Boolean = json.optBoolean("closeGameNotified")

    /**
     * The odds get the team ids to name each side's moneyline.
     */
    val odds: Odds? = json.optJSONObject("odds")?.let { Odds(it, homeTeamId, awayTeamId) }
    val listPreview: ListPreview? = json.optJSONObject("preview")?.let { ListPreview(it) }
    /**
     * Read from "pitchers": the winning and losing pitchers.
     */
    val listComplete: ListComplete? = json.optJSONObject("pitchers")?.let { ListComplete(it) }
    /**
     * Read from "stats": the matchup player stats.
     */
    val preview: Preview? = json.optJSONObject("stats")?.let { Preview(it) }
    /**
     * The warm-up status is passed in because the live object cannot see it.
     */
    val baseballLive: BaseballLive? = json.optJSONObject("live")?.let { BaseballLive(it, status == STATUS_WARMUP) }

    /**
     * For example, game 512 is stored as "game_512".
     */
    override val alarmId: String
        get() = "game_$id"

    /**
     * Looked up on each read, so a later TeamRepo load shows here.
     */
    val homeTeam: Team? get() = TeamRepo.findById(homeTeamId)
    val awayTeam: Team? get() = TeamRepo.findById(awayTeamId)
    /**
     * "" for an unknown team.
     */
    val homeTeamName: String get() = homeTeam?.name.orEmpty()
    val awayTeamName: String get() = awayTeam?.name.orEmpty()

    val isScheduled: Boolean get() = status == STATUS_SCHEDULED
    val isDelayed: Boolean get() = status == STATUS_DELAYED
    val isSuspended: Boolean get() = status == STATUS_SUSPENDED

    /** Warm-up, in progress, delayed and suspended games are live; the list keeps suspended ones apart. */
    val isLive: Boolean get() = status in LIVE_STATUSES
    /**
     * The prefix match covers final, final_ot and final_so.
     */
    val isComplete: Boolean get() = status.startsWith(STATUS_FINAL)
    val isFinalOvertime: Boolean get() = status == STATUS_FINAL_OT
    val isFinalShootOut: Boolean get() = status == STATUS_FINAL_SO
    val isPostponed: Boolean get() = status == STATUS_POSTPONED
    val isCancelled: Boolean get() = status == STATUS_CANCELLED
    val isCancelledOrPostponed: Boolean get() = isCancelled || isPostponed

    /** Games that will not (or no longer) be played that day: final, cancelled or postponed. */
    val isCompleteOrCancelled: Boolean get() = isComplete || isCancelledOrPostponed

    /** Play has begun: in progress, delayed, suspended or final. */
    val hasStarted: Boolean get() = (isLive && status != STATUS_WARMUP) || isComplete

    /** The second (or later) game of a doubleheader. */
    val isGame2: Boolean get() = gameNumber > 1
    val hasOdds: Boolean get() = odds != null

    /** The team that won a final game; null for a tie or a game not final. */
    val winningTeamId: Int?
        get() = when {
            // A tie or a game that is not final gives null.
            !isComplete || homeScore == awayScore -> null
            homeScore > awayScore -> homeTeamId
            else -> awayTeamId
        }

    /** The odds as one line, e.g. "ATL -150, NYM +130 • O/U 8.5"; empty without odds. */
    val oddsDisplayLine: String get() = odds?.displayLine.orEmpty()

    /** True when the game or either team has a stored alarm. */
    val hasGameOrTeamAlarm: Boolean
        get() = alarm != null || homeTeam?.alarm != null || awayTeam?.alarm != null

    /**
     * The status as text: "Final", "Final/10" (past regulation), "Postponed", the inning of a live
     * game, the start time of a scheduled one. [hidden] (scores hidden) leaves out what tells how the
     * game went: the extra innings and the live inning.
     */
    fun statusDisplay(context: Context, hidden: Boolean): String {
        // With an unknown league, regulation equals currentPeriod, so no "/n" suffix is added.
        val regulation = LeagueRepo.findById(leagueId)?.sport?.periods ?: currentPeriod
        return when {
            isComplete -> {
                val final = context.getString(R.string.game_status_final)
                when {
                    // Hidden scores show a plain "Final", even for extra periods.
                    hidden -> final
                    isFinalShootOut -> "$final/SO"
                    isFinalOvertime -> "$final/OT"
                    // For example, regulation 9 and period 10 give "Final/10"; period 7 gives
                    // "Final/7".
                    currentPeriod != null && currentPeriod != regulation -> "$final/$currentPeriod"
                    else -> final
                }
            }
            // These come before the live checks: delayed, suspended and warm-up are also live
            // statuses and need their own text.
            isPostponed -> context.getString(R.string.game_status_postponed)
            isCancelled -> context.getString(R.string.game_status_cancelled)
            isDelayed -> context.getString(R.string.game_status_delayed)
            isSuspended -> context.getString(R.string.game_status_suspended)
            status == STATUS_WARMUP -> context.getString(R.string.game_status_warmup)
            // Hidden scores, or a live game without an inning, show the generic in-progress text.
            isLive -> (if (hidden) null else baseballLive?.fieldInfo?.inning)
                ?: context.getString(R.string.game_status_in_progress)
            // Checked last, so a TBD flag never hides a real status.
            isTimeTBD -> context.getString(R.string.game_status_tbd)
            else -> DateFormat.getTimeFormat(context).format(start.toDate())
        }
    }

    /** Live baseball state: field, ticker line and status line. */
    class BaseballLive(json: JSONObject, val isPregameOrWarmup: Boolean) {
        /**
         * Null when the server sent no "field".
         */
        val fieldInfo: BaseballFieldInfo? = json.optJSONObject("field")?.let { BaseballFieldInfo(it) }
        val ticker: String? = json.stringOrNull("ticker")
        val statusLine1: String? = json.stringOrNull("statusLine1")
    }

    /** Before-the-game notes for the list: weather and probable pitchers. */
    class ListPreview(json: JSONObject) {
        val weather: Weather? = json.optJSONObject("weather")?.let { Weather(it) }
        val awayProbable: Pitcher? = json.optJSONObject("awayProbable")?.let { Pitcher(it) }
        val homeProbable: Pitcher? = json.optJSONObject("homeProbable")?.let { Pitcher(it) }
    }

    class Weather(json: JSONObject) {
        /** e.g. "72°, Partly Cloudy, Wind 5 mph Out To CF". */
        val blurb: String? = json.stringOrNull("blurb")
    }

    /** The winning and losing pitchers of a final game. */
    class ListComplete(json: JSONObject) {
        val winningPitcher: Pitcher? = json.optJSONObject("winning")?.let { Pitcher(it) }
        val losingPitcher: Pitcher? = json.optJSONObject("losing")?.let { Pitcher(it) }
    }

    /** A pitcher with his season line: name, won-lost and ERA. */
    class Pitcher(json: JSONObject) {
        /**
         * Required: a pitcher without "name" throws.
         */
        val name: String = json.getString("name")
        val wins: Int = json.optInt("wins")
        val losses: Int = json.optInt("losses")
        val era: String? = json.stringOrNull("era")

        /** e.g. "M. Fried (9-3)". */
        val gameListLine: CharSequence get() = "$name ($wins-$losses)"

        /** e.g. "ATL: M. Fried (8-3, 2.95)"; without a team just the pitcher. */
        fun probableLine(team: Team?): CharSequence? {
            // Without an ERA, e.g. "M. Fried (8-3)".
            val line = "$name ($wins-$losses" + (era?.let { ", $it" } ?: "") + ")"
            return if (team != null) "${team.shortName}: $line" else line
        }
    }

    /**
     * Betting odds: each side's moneyline, the home run line (spread) and the total.
     */
    class Odds(json: JSONObject, private val homeTeamId: Int, private val awayTeamId: Int) {
        private val homeMoneyline: Int? = json.intOrNull("homeMoneyline")
        private val awayMoneyline: Int? = json.intOrNull("awayMoneyline")
        /**
         * isNull is true both for a missing key and a JSON null.
         */
        private val spread: Double? = if (json.isNull("spread")) null else json.optDouble("spread")
        private val overUnder: Double? = if (json.isNull("total")) null else json.optDouble("total")

        /** Baseball is bet on the moneyline, other sports on the spread; both for the home side. */
        fun spreadOrMoneyline(leagueId: Int): CharSequence? {
            // Decided by the sport's name; an unknown league counts as not baseball.
            val baseball = LeagueRepo.findById(leagueId)?.sport?.name == "baseball"
            // For the home side only. Null when that value was not sent.
            return if (baseball) homeMoneyline?.let { signed(it) } else spread?.let { signed(it) }
        }

        /** e.g. "O/U 8.5". */
        val total: CharSequence? get() = overUnder?.let { "O/U ${number(it)}" }

        val displayLine: String
            get() {
                val home = TeamRepo.findById(homeTeamId)?.shortName
                val away = TeamRepo.findById(awayTeamId)?.shortName
                val lines = listOfNotNull(
                    awayMoneyline?.let { "${away.orEmpty()} ${signed(it)}".trim() },
                    homeMoneyline?.let { "${home.orEmpty()} ${signed(it)}".trim() },
                ).joinToString(", ")
                // An empty moneyline part is dropped, so with only a total the line is "O/U 8.5",
                // and with neither it is "".
                return listOfNotNull(lines.ifEmpty { null }, total).joinToString(" • ")
            }

        /**
         * Positives get "+"; negatives already carry "-"; 0 gets no sign. For example, 130 becomes
         * "+130" and -1.5 stays "-1.5".
         */
        private fun signed(value: Number): String = (if (value.toDouble() > 0) "+" else "") + number(value)

        private fun number(value: Number): String {
            val d = value.toDouble()
            // Whole values drop the ".0" (8.0 gives "8", 8.5 gives "8.5"). Locale.US keeps "." as
            // the decimal point.
            return if (d == Math.floor(d)) d.toLong().toString() else String.format(Locale.US, "%.1f", d)
        }
    }

    /** Each team's player stats for the matchup screen. */
    class Preview(json: JSONObject) {
        /**
         * Null when the side's array is missing.
         */
        val awayPlayerStats: List<PlayerStats>? = json.optJSONArray("away")?.let { playerStats(json, "away") }
        val homePlayerStats: List<PlayerStats>? = json.optJSONArray("home")?.let { playerStats(json, "home") }

        private fun playerStats(json: JSONObject, side: String): List<PlayerStats> =
            json.objects(side).map { player ->
                val values = player.getJSONObject("values")
                // Columns follow the order keys() returns.
                PlayerStats(player.getString("name"), values.keys().asSequence().map { it to values.getString(it) }.toList())
            }
    }

    companion object {
        const val STATUS_SCHEDULED = "scheduled"
        const val STATUS_WARMUP = "warmup"
        const val STATUS_IN_PROGRESS = "in_progress"
        const val STATUS_DELAYED = "delayed"
        const val STATUS_SUSPENDED = "suspended"
        const val STATUS_FINAL = "final"
        const val STATUS_FINAL_OT = "final_ot"
        const val STATUS_FINAL_SO = "final_so"
        const val STATUS_POSTPONED = "postponed"
        const val STATUS_CANCELLED = "cancelled"

        /**
         * Warm-up, in progress, delayed and suspended: the statuses isLive accepts.
         */
        private val LIVE_STATUSES = setOf(STATUS_WARMUP, STATUS_IN_PROGRESS, STATUS_DELAYED, STATUS_SUSPENDED)
    }
}

/** One player's line in a stats table: column label to value, in column order. */
class PlayerStats(val name: String, val values: List<Pair<String, String>>)
