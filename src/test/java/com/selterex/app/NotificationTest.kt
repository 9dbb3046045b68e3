/*
 * Drives the notification settings screen under Robolectric against the stub scores server, which
 * each test starts before it runs and stops after. The screen is reached in three ways: a game
 * row's bell on the main list, a pick in the team list, or NotificationActivity.openForGame
 * launched from a spare host. Each way captures the started intent and builds the screen from it.
 * Tests first seed stored alarms, then tap switches, links and the picker. They then check the
 * game's Alarm, Settings, the FirebaseMessaging topic set and the latest toast.
 */
package com.selterex.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.google.firebase.messaging.FirebaseMessaging
import com.selterex.app.R.id
import com.selterex.app.model.Settings
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.activities.NotificationActivity
import com.selterex.app.ui.activities.TeamListActivity
import com.selterex.app.ui.views.GameView
import com.selterex.library.base.model.Alarm
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.alarm
import com.selterex.library.base.repository.GameRepo
import com.selterex.stub.ScoresServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Notification settings, opened from a game row's bell or the team list. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private lateinit var server: ScoresServer
    /**
     * Looked up on each access rather than cached, so a check made after a save sees the alarm the
     * save wrote; the !! makes a missing game fail the test at once.
     */
    private val upcoming get() = GameRepo.game(1015)!!
    /**
     * Read fresh each time, so checks made after a save see the topics that the save subscribed or
     * removed.
     */
    private val topics get() = FirebaseMessaging.getInstance().subscribedTopics
    /**
     * The header and the toasts are expected to name the game in this away @ home form.
     */
    private val names get() = "${upcoming.awayTeamName} @ ${upcoming.homeTeamName}"

    @Before
    fun setUp() { server = TestData.startStubAndLoad() }

    @After
    fun tearDown() = server.stop()

    @Test
    fun bellOpensScreenSaveStoresSubscribesAndTells() {
        // Seeds the screen's starting state: score on and game start at 30 minutes, which the
        // assertions below check before anything is changed.
        Alarm.store(Alarm("game_1015").apply { score = true; gameStart = 30 })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted to the main looper, so the list holds the loaded games before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(id.gameList)
        // Creates and binds every position through the adapter directly, so each row exists
        // whatever the RecyclerView has laid out.
        val rows = list.adapter!!.run {
            (0 until itemCount).map { createViewHolder(list, getItemViewType(it)).also { h -> bindViewHolder(h, it) }.itemView }
        }
        // Clicks every game row's bell in turn and collects the started intents. The screen opened
        // is the first intent whose gid extra is 1015; a click that starts nothing gives null,
        // which the safe call treats as no match.
        val screen = open(rows.filterIsInstance<GameView>().map { row ->
            row.findViewById<View>(id.alarmImageView).performClick()
            shadowOf(main).nextStartedActivity
        }.first { it?.getIntExtra("gid", 0) == 1015 })
        assertTrue(screen.findViewById<TextView>(id.headerView).text.contains(names))
        // Both switches being on reflects the seeded score and gameStart values.
        assertTrue(screen.switch(id.gameStartSwitch).isChecked && screen.switch(id.pushScoresSwitch).isChecked)
        val picker = screen.findViewById<WheelPicker>(id.timePicker)
        // The stored gameStart of 30 is shown as the picker's current label.
        assertEquals("30 minutes", picker.data[picker.currentItemPosition])

        screen.tap(id.selectAllLink)
        // Goes through the stub picker's item click, which moves the selection and notifies the
        // listener only when the position actually changes.
        picker.performItemClick(null, picker.data.indexOf("15 minutes"), 0)
        screen.tap(id.saveLink)

        val alarm = upcoming.alarm!!
        // Saving writes the picked minutes both to the game's alarm and to the app-wide default
        // alarm time.
        assertTrue(alarm.gameStart == 15 && Settings.instance.alarmTime == 15)
        // Select all also turned on the period end, overtime and close game flags.
        assertTrue(alarm.periodEnd && alarm.overtime && alarm.closeGame)
        // Topics take the form game_<id>_<event>, and the start topic also carries the minutes.
        assertTrue(topics.containsAll(listOf("game_1015_score", "game_1015_game_end", "game_1015_start_15")))
        assertEquals("Notifications updated for $names", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startedGameHidesAndClearsGameStart() {
        // The screen treats this game as started, which hides its game-start option.
        val started = GameRepo.game(1014)!!
        Alarm.store(Alarm("game_1014").apply { gameEnd = true; gameStart = 15 })
        val screen = openGame(started)
        // The stored gameStart of 15 is neither shown nor left checked.
        screen.switch(id.gameStartSwitch).run { assertTrue(visibility == View.GONE && !isChecked) }
        screen.tap(id.saveLink)
        // Saving turns gameStart into null, while the alarm itself stays stored with its other
        // flags.
        assertNull(started.alarm!!.gameStart)
    }

    @Test
    fun teamListAlarmSeedsNewGameAlarm() {
        val teams = Robolectric.buildActivity(TeamListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = teams.findViewById<ListView>(id.teamList)
        val away = upcoming.awayTeam!!
        // Clicks the position whose item equals the away team's full name, which starts the
        // notification screen for that team.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == away.fullName }, 0)
        // Select all then save stores an alarm for the whole team; the toast names the team by its
        // name field.
        open(shadowOf(teams).nextStartedActivity).apply { tap(id.selectAllLink); tap(id.saveLink) }
        assertEquals("Notifications updated for all ${away.name} games", ShadowToast.getTextOfLatestToast())

        // The game has no alarm of its own, yet its screen opens with game start and game end on:
        // the team alarm seeds a game's switches without storing anything for that game.
        val screen = openGame(upcoming)
        assertNull(upcoming.alarm)
        assertTrue(screen.switch(id.gameStartSwitch).isChecked && screen.switch(id.pushEndGameSwitch).isChecked)
    }

    @Test
    fun offlineSaveIsRefusedClearAllRemoves() {
        Alarm.store(Alarm("game_1015").apply { score = true })
        // The current network is kept so it can be restored after the offline part.
        val manager = SportsApp.instance.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        // With no active network, the screen sees the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null)
        val screen = openGame(upcoming)
        screen.tap(id.selectAllLink)
        screen.tap(id.saveLink)
        assertTrue(ShadowToast.showedToast("Sorry, could not update notifications because you're not online."))
        // The refused save leaves the seeded alarm untouched (gameEnd still false) and keeps the
        // screen open.
        assertFalse(upcoming.alarm!!.gameEnd || screen.isFinishing)

        shadowOf(manager).setActiveNetworkInfo(network)
        // Back online, clearing every switch and saving deletes the alarm and drops all of the
        // game's topics.
        screen.tap(id.clearAllLink)
        screen.tap(id.saveLink)
        assertNull(upcoming.alarm)
        assertFalse(topics.any { it.startsWith("game_1015_") })
        assertEquals("Notifications removed for $names", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds the notification screen from a captured intent and takes it through create, start and
     * resume.
     */
    private fun open(intent: Intent): NotificationActivity =
        Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()

    /**
     * Opens the screen through openForGame, with a team list activity serving only as the context
     * that starts it; the intent it records is then replayed.
     */
    private fun openGame(game: Game): NotificationActivity {
        val host = Robolectric.buildActivity(TeamListActivity::class.java).setup().get()
        NotificationActivity.openForGame(game, host)
        return open(shadowOf(host).nextStartedActivity)
    }

    /**
     * Short forms for the lookups and taps above; tap returns performClick's result, true when a
     * click listener ran.
     */
    private fun Activity.switch(viewId: Int) = findViewById<SwitchCompat>(viewId)
    private fun Activity.tap(viewId: Int) = findViewById<View>(viewId).performClick()
}
