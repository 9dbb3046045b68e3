/*
 * Lets the user choose which push notifications fire for one game, or for all games of a team, and
 * stores the choice as an Alarm. The Launcher puts a "gid" or "tid" extra on the intent, and
 * onCreate resolves it into alarmable and alarm through the view models. onCreate then loads the
 * alarm's flags into the switches and the wheel picker. The save link copies the switch states
 * back into the same alarm and persists it through alarmModel and AlarmUpdater.
 * initializeFromIntent must succeed before any other method runs, because alarmable and alarm are
 * lateinit and are read everywhere.
 */
package com.selterex.app.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.aigestudio.wheelpicker.WheelPicker
import com.selterex.app.R.id
import com.selterex.app.SportsApp
import com.selterex.app.alarms.AlarmUpdater
import com.selterex.app.model.Settings
import com.selterex.app.model.data.AlarmViewModel
import com.selterex.app.utils.AlarmIcons
import com.selterex.app.utils.Notification
import com.selterex.app.utils.NetworkUtils
import com.selterex.library.base.extensions.setRelativeSize
import com.selterex.library.base.model.Alarm
import com.selterex.library.base.model.Alarmable
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.GamePushTopic
import com.selterex.library.base.model.Team
import com.selterex.library.base.model.alarm
import com.selterex.library.base.model.data.GameListViewModel
import com.selterex.library.base.model.data.TeamViewModel
import com.sports.scores.baseball.schedule.atlanta.braves.R

class NotificationActivity : SportsActivity() {

    private val gameModel: GameListViewModel by viewModels()
    private val teamModel: TeamViewModel by viewModels()
    private val alarmModel: AlarmViewModel by viewModels()

    /**
     * Set only by initializeFromIntent; reading it before that succeeds throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alarmable: Alarmable
    /**
     * Either the game's or team's own alarm, or a fresh Alarm built from its alarmId; save mutates
     * this object in place before handing it to alarmModel.
     */
    private lateinit var alarm: Alarm
    /**
     * True when either team of the opened game has its own alarm; it is passed to saveAlarm and
     * stays false when a team is opened.
     */
    private var hasTeamAlarm = false
    /**
     * Fixed label selectors for onCreate: with inning on and period off, the period, overtime and
     * close switches get the baseball texts.
     */
    private val isNotifyInning = true
    private val isNotifyPeriod = false
    private val layoutResourceId = R.layout.activity_notification
    private var notificationLayout: CoordinatorLayout? = null
    /**
     * Snapshot of allUnchecked() taken in onCreate once the switches hold the stored alarm, so
     * saving with nothing on before or after shows an empty message.
     */
    private var noNotificationOnStart = false

    companion object Launcher {
        /**
         * Both launchers send exactly one id extra, and a null context makes them do nothing.
         */
        fun openForGame(game: Game, context: Context?) {
            context?.let {
                val intent = Intent(context, NotificationActivity::class.java)
                intent.putExtra("gid", game.id)
                context.startActivity(intent)
            }
        }

        fun openForTeam(team: Team, context: Context?) {
            context?.let {
                val intent = Intent(context, NotificationActivity::class.java)
                intent.putExtra("tid", team.id)
                context.startActivity(intent)
            }
        }
    }

    override fun getNotificationLayout(): CoordinatorLayout? {
        return notificationLayout
    }

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    /**
     * The red zone switch is counted even though onCreate hides it, so a stored redZone of true
     * keeps this false. The game-start switch is ignored for a game whose start is past, because
     * onCreate forces it off for such games.
     */
    private fun allUnchecked(): Boolean {
        val gameEnd = findViewById<SwitchCompat>(id.pushEndGameSwitch).isChecked
        val periodEnd = findViewById<SwitchCompat>(id.pushPeriodSwitch).isChecked
        val overtime = findViewById<SwitchCompat>(id.pushOvertimeSwitch).isChecked
        val close = findViewById<SwitchCompat>(id.pushCloseGameSwitch).isChecked
        val redZone = findViewById<SwitchCompat>(id.pushRedzoneSwitch).isChecked
        val scores = findViewById<SwitchCompat>(id.pushScoresSwitch).isChecked
        val other = !gameEnd && !periodEnd && !overtime && !close && !redZone && !scores
        return if (alarmable is Game && (alarmable as Game).start.isBeforeNow) {
            other
        } else {
            other && !findViewById<SwitchCompat>(id.gameStartSwitch).isChecked
        }
    }

    /**
     * Only changes the switches; the alarm itself is untouched until save runs.
     */
    private fun clearAll() {
        findViewById<SwitchCompat>(id.pushEndGameSwitch).isChecked = false
        findViewById<SwitchCompat>(id.pushPeriodSwitch).isChecked = false
        findViewById<SwitchCompat>(id.pushScoresSwitch).isChecked = false
        findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = false
        findViewById<SwitchCompat>(id.pushOvertimeSwitch).isChecked = false
        findViewById<SwitchCompat>(id.pushCloseGameSwitch).isChecked = false
        findViewById<SwitchCompat>(id.pushRedzoneSwitch).isChecked = false
    }

    /**
     * A missing extra reads as 0, so an id of 0 or below means absent. A game id wins; if the game
     * lookup returns null, it falls back to teamModel.team(teamId). Returns false when neither
     * resolves.
     */
    private fun initializeFromIntent(): Boolean {
        val gameId = intent.getIntExtra("gid", 0)
        val teamId = intent.getIntExtra("tid", 0)
        if (gameId <= 0 && teamId <= 0) {
            return false
        }
        var initialized = false
        if (gameId > 0) {
            gameModel.game(gameId)?.also {
                alarmable = it
                // A game without its own alarm starts from its teams' alarms: the away alarm is
                // applied first and the home alarm last, each through updateFrom.
                alarm = it.alarm ?: Alarm(it.alarmId).apply {
                    it.awayTeam?.alarm?.also(this::updateFrom)
                    it.homeTeam?.alarm?.also(this::updateFrom)
                }
                hasTeamAlarm = it.homeTeam?.alarm != null || it.awayTeam?.alarm != null
                initialized = true
            }
        }
        if (!initialized) {
            teamModel.team(teamId)?.also {
                alarmable = it
                alarm = it.alarm ?: Alarm(it.alarmId)
                initialized = true
            }
        }
        return initialized
    }

    /**
     * Picker row text, for example 15 gives "15" plus the plural for 15 minutes, and 60 gives "1"
     * plus the singular hour form.
     */
    private fun labelFor(minutes: Int): String {
        return when (minutes) {
            0 -> "Game Start"
            60 -> "1 ${SportsApp.instance.resources.getQuantityString(R.plurals.hours, 1)}"
            else -> "${minutes} ${SportsApp.instance.resources.getQuantityString(R.plurals.minutes, minutes)}"
        }
    }

    /**
     * Returns false when offline without touching alarm. Otherwise it writes every switch into
     * alarm, persists it, calls AlarmUpdater and closes the screen through onBackPressed. The save
     * link's message is built afterwards from the same switches.
     */
    private fun save(): Boolean {
        if (!NetworkUtils.isConnected()) {
            Notification.showError("Sorry, could not update notifications because you're not online.")
            return false
        }

        if (findViewById<SwitchCompat>(id.gameStartSwitch).isChecked) {
            // The picker rows were built in onCreate from this same startMinutes list, so a picker
            // position indexes the matching minute value.
            val minuteList = GamePushTopic.startMinutes.map { it.second }
            val minutes = minuteList[findViewById<WheelPicker>(id.timePicker).currentItemPosition]
            alarm.gameStart = minutes
            // The chosen lead time also becomes the default that onCreate offers for alarms
            // without a gameStart of their own.
            Settings.instance.alarmTime = minutes
            Settings.instance.save()
        } else {
            alarm.gameStart = null
        }

        val scores = findViewById<SwitchCompat>(id.pushScoresSwitch).isChecked
        val redZone = findViewById<SwitchCompat>(id.pushRedzoneSwitch).isChecked
        val gameEnd = findViewById<SwitchCompat>(id.pushEndGameSwitch).isChecked
        val periodEnd = findViewById<SwitchCompat>(id.pushPeriodSwitch).isChecked
        val overtime = findViewById<SwitchCompat>(id.pushOvertimeSwitch).isChecked
        val close = findViewById<SwitchCompat>(id.pushCloseGameSwitch).isChecked

        // AlarmIcons.update runs only when at least one in-game switch is on; the game-start
        // switch alone does not trigger it.
        if (scores || redZone || gameEnd || periodEnd || overtime || close) {
            AlarmIcons.update(this)
        }

        // The hidden red zone switch is still written, so it keeps whatever onCreate loaded unless
        // clearAll turned it off.
        alarm.score = scores
        alarm.redZone = redZone
        alarm.gameEnd = gameEnd
        alarm.periodEnd = periodEnd
        alarm.overtime = overtime
        alarm.closeGame = close

        alarmModel.saveAlarm(alarm, alarmable, hasTeamAlarm)
        AlarmUpdater.update(alarmable)
        onBackPressed()
        return true
    }

    /**
     * Leaves the red zone switch as it is, since that switch is hidden.
     */
    private fun selectAll() {
        findViewById<SwitchCompat>(id.pushEndGameSwitch).isChecked = true
        findViewById<SwitchCompat>(id.pushPeriodSwitch).isChecked = true
        findViewById<SwitchCompat>(id.pushOvertimeSwitch).isChecked = true
        findViewById<SwitchCompat>(id.pushCloseGameSwitch).isChecked = true
        findViewById<SwitchCompat>(id.pushScoresSwitch).isChecked = true

        // A Team always gets the game-start switch turned on, but a Game only when start.isAfterNow
        // holds.
        when (alarmable) {
            is Game -> if ((alarmable as Game).start.isAfterNow) {
                findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = true
            }
            is Team -> findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = true
        }
    }

    /**
     * Relabels the game-start switch from the picker position. For example 30 gives "30", the
     * plural for 30 minutes, then before_game_start; any value of 60 or more is shown as one hour.
     */
    private fun updateTime() {
        val minuteList = GamePushTopic.startMinutes.map { it.second }
        val minutes = minuteList[findViewById<WheelPicker>(id.timePicker).currentItemPosition]
        val sb = StringBuilder()
        when {
            minutes == 0 -> {
                sb.append(getString(R.string.at_game_start))
            }
            minutes >= 60 -> {
                sb.append("1 ")
                sb.append(resources.getQuantityString(R.plurals.hours, 1))
                sb.append(" ")
                sb.append(getString(R.string.before_game_start))
            }
            else -> {
                sb.append(minutes)
                sb.append(" ")
                sb.append(resources.getQuantityString(R.plurals.minutes, minutes))
                sb.append(" ")
                sb.append(getString(R.string.before_game_start))
            }
        }
        findViewById<SwitchCompat>(id.gameStartSwitch).text = sb
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaving before anything else runs keeps the lateinit fields from being read when the
        // intent names nothing that resolves.
        if (!initializeFromIntent()) {
            onBackPressed()
            return
        }

        findViewById<AppCompatTextView>(id.changeTimeLink).setOnClickListener {
            // Choosing a time implies wanting the game-start notification, so the switch is turned
            // on together with showing the picker.
            findViewById<FrameLayout>(id.timeLayout).visibility = View.VISIBLE
            findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = true
        }

        findViewById<AppCompatTextView>(id.selectAllLink).setOnClickListener {
            selectAll()
        }

        findViewById<AppCompatTextView>(id.clearAllLink).setOnClickListener {
            clearAll()
        }

        findViewById<AppCompatTextView>(id.cancelLink).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatTextView>(id.saveLink).setOnClickListener {
            // save has already shown its own offline error and closed the screen; the switches are
            // still readable here for the message.
            val result = save()
            val message = if (!result) {
                "There was an issue updating your notifications. Please make sure you are online."
            } else if (noNotificationOnStart && allUnchecked()) {
                ""
            } else {
                val messageId = if (!allUnchecked()) {
                    R.string.notifications_updated
                } else {
                    R.string.notifications_removed
                }
                when (alarmable) {
                    is Team -> getString(messageId, getString(R.string.all_games_for,
                            (alarmable as Team).name))
                    is Game -> {
                        val game = alarmable as Game
                        getString(messageId, "${game.awayTeamName} @ ${game.homeTeamName}")
                    }
                    else -> ""
                }
            }

            Notification.show(message)
        }

        val titleBuilder = SpannableStringBuilder()
        titleBuilder.append(getString(R.string.set_notifications)).append("\n")
        // pos marks where the team or game line begins, and setRelativeSize is given 0.7 and this
        // offset.
        val pos = titleBuilder.length

        when (alarmable) {
            is Team -> {
                titleBuilder.append(getString(R.string.notifications_favorite_team, (alarmable as Team).name))
            }
            is Game -> {
                val game = alarmable as Game
                titleBuilder.append(game.awayTeamName)
                        .append(" @ ").append(game.homeTeamName).append(" ")
            }
        }

        titleBuilder.setRelativeSize(0.7f, pos)
        findViewById<AppCompatTextView>(id.headerView).text = titleBuilder
        findViewById<AppCompatTextView>(id.headerView).setBackgroundColor(Settings.instance.theme.color)

        if (isNotifyInning) {
            findViewById<SwitchCompat>(id.pushPeriodSwitch).setText(R.string.notify_inning_end)
            findViewById<SwitchCompat>(id.pushOvertimeSwitch).setText(R.string.notify_game_extra_innings)
            findViewById<SwitchCompat>(id.pushCloseGameSwitch).setText(R.string.notify_game_close_mlb)
        }

        // This block runs after the inning block, so if both flags were true the period labels
        // would replace the inning ones, except for the overtime text.
        if (isNotifyPeriod) {
            findViewById<SwitchCompat>(id.pushPeriodSwitch).setText(R.string.notify_period_nhl_end)
            findViewById<SwitchCompat>(id.pushCloseGameSwitch).setText(R.string.notify_game_close_nhl)
        }

        // red zone notifications are always hidden
        findViewById<SwitchCompat>(id.pushRedzoneSwitch).visibility = View.GONE
        findViewById<View>(id.pushRedzoneBorder).visibility = View.GONE

        // only specific to a single game
        if (alarmable is Game && (alarmable as Game).hasStarted) {
            findViewById<SwitchCompat>(id.gameStartSwitch).visibility = View.GONE
            findViewById<View>(id.gameStartBorder).visibility = View.GONE
            findViewById<TextView>(id.changeTimeLink).visibility = View.GONE
        }

        // The close-game option disappears for a game that has already shown that notification.
        if (alarmable is Game && (alarmable as Game).hasShownCloseGameNotification) {
            findViewById<SwitchCompat>(id.pushCloseGameSwitch).visibility = View.GONE
            findViewById<View>(id.pushCloseGameBorder).visibility = View.GONE
        }

        findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = alarm.hasGameStartNotification
        findViewById<SwitchCompat>(id.pushScoresSwitch).isChecked = alarm.score
        findViewById<SwitchCompat>(id.pushPeriodSwitch).isChecked = alarm.periodEnd
        findViewById<SwitchCompat>(id.pushEndGameSwitch).isChecked = alarm.gameEnd
        findViewById<SwitchCompat>(id.pushOvertimeSwitch).isChecked = alarm.overtime
        findViewById<SwitchCompat>(id.pushRedzoneSwitch).isChecked = alarm.redZone
        findViewById<SwitchCompat>(id.pushCloseGameSwitch).isChecked = alarm.closeGame

        // This runs after the switches are loaded from alarm, so a stored game-start flag never
        // shows as on for a game whose start is past.
        if (alarmable is Game && (alarmable as Game).start.isBeforeNow) {
            findViewById<SwitchCompat>(id.gameStartSwitch).isChecked = false
        }

        // This must follow the loading and the override above, or the snapshot would not match
        // what the user first sees.
        noNotificationOnStart = allUnchecked()
        val data = GamePushTopic.startMinutes.map { labelFor(it.second) }
        findViewById<WheelPicker>(id.timePicker).data = data
        // Falls back to the saved default lead time, and indexOf finds the matching picker row for
        // that minute value.
        val gameStart: Int = alarm.gameStart ?: Settings.instance.alarmTime
        val minuteList = GamePushTopic.startMinutes.map { it.second }
        findViewById<WheelPicker>(id.timePicker).setSelectedItemPosition(minuteList.indexOf(gameStart))
        findViewById<WheelPicker>(id.timePicker).setOnItemSelectedListener { _, _, _ -> updateTime() }
        // The listener fires only on later picks, so this call sets the initial switch label.
        updateTime()
    }
}
