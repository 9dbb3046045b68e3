/*
 * Robolectric tests of the game list screens on the stub server's data. They cover MainActivity's
 * day list with its sections and rows, the toolbar arrows stepping between days with games,
 * TeamActivity's month schedule, a single upcoming-game row, and the team's previous-month arrow.
 * Expected values are computed from GameRepo and TeamRepo, so they follow the stub data. Rows are
 * built through the adapter, and outline turns them into text lines for order checks. A server is
 * started before each test and stopped after it; one test swaps in a server on edited data.
 */
package com.selterex.app

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.model.Settings
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.activities.TeamActivity
import com.selterex.app.ui.views.GameSectionView
import com.selterex.app.ui.views.GameView
import com.selterex.library.base.extensions.toTitleText
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.Team
import com.selterex.library.base.repository.GameRepo
import com.selterex.library.base.repository.TeamRepo
import com.selterex.stub.ScoresServer
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.joda.time.Days
import org.joda.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GameListTest {

    /**
     * Assigned in start and reassigned by the test that serves edited data.
     */
    private lateinit var server: ScoresServer
    private val today = LocalDate.now()

    @Before
    fun start() {
        server = TestData.startStubAndLoad()
    }

    @After
    fun stop() = server.stop()

    /**
     * Runs posted main-looper work so the views show what was loaded.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** The team's schedule, opened from the list as TeamActivity.launch opens it. */
    private fun launchTeam(teamId: Int): Activity {
        val main = launch()
        TeamActivity.launch(teamId, main)
        // MainActivity is launched first so that TeamActivity.launch has a context; the intent it
        // started is then used to build TeamActivity.
        return Robolectric.buildActivity(TeamActivity::class.java, shadowOf(main).nextStartedActivity).setup().get().also { idle() }
    }

    /** Every row as the list's adapter creates and binds it. */
    private fun rows(a: Activity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.gameList)
        val adapter = list.adapter!!
        // Creates and binds a holder for every position, including rows never shown on screen.
        return (0 until adapter.itemCount).map {
            adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView
        }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** "# section" for a header, "away @ home" for a game; other rows are left out. */
    private fun outline(a: Activity) = rows(a).mapNotNull {
        when (it) {
            is GameSectionView -> "# " + text(it, R.id.leftTextView)
            is GameView -> text(it, R.id.awayNameView) + " @ " + text(it, R.id.homeNameView)
            else -> null
        }
    }

    private fun title(a: Activity) = text(a.window.decorView, R.id.toolbarTitle)

    /**
     * Idles after the click so the arrow's result is shown.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun listShowsTodaysGamesInSectionsWithTheirRows() {
        val a = launch()
        assertEquals(today.toTitleText(a), title(a))

        // Live first, then the games still to come, then the finished (and called-off) ones.
        val lines = outline(a)
        assertEquals(listOf("# Live now", "# Later today", "# Earlier today"), lines.filter { it.startsWith("# ") })
        val games = GameRepo.gamesOn(today)
        val done = games.filter { it.isCompleteOrCancelled }
        assertEquals(games.count { it.isLive && !it.isSuspended }, lines.indexOf("# Later today") - 1 - lines.indexOf("# Live now"))
        // Everything after the last header is a finished or called-off game. For example, 10 lines
        // with that header at 6 leave 3 games.
        assertEquals(done.size, lines.size - 1 - lines.indexOf("# Earlier today"))

        // A finished game's row: names with records, both scores, the winner's triangle.
        val final = done.first { it.isComplete && it.homeScore != it.awayScore }
        val row = rows(a).filterIsInstance<GameView>().first { text(it, R.id.homeNameView).contains(final.homeTeam!!.name) }
        assertTrue(text(row, R.id.awayNameView).contains(final.awayTeam!!.name))
        assertEquals("${final.homeScore}", text(row, R.id.homeScoreView))
        assertEquals("${final.awayScore}", text(row, R.id.awayScoreView))
        val winner = if (final.homeScore > final.awayScore) R.id.homeTriangleView else R.id.awayTriangleView
        assertEquals(View.VISIBLE, row.findViewById<View>(winner).visibility)
    }

    @Test
    fun arrowsStepToDaysWithGamesAndAnEmptyDayShowsTheMessage() {
        val a = launch()
        // Tomorrow, then the next day with games after it (days without games are skipped).
        var day = today
        // Each press must land on the next day with games after the current one.
        repeat(2) {
            day = GameRepo.currentOrNextDayWithGames(day.plusDays(1))
            click(a, R.id.toolbarNavNext)
            assertEquals(day.toTitleText(a), title(a))
        }

        // Back before today: a day of finished games only has no section header.
        repeat(3) { click(a, R.id.toolbarNavPrevious) }
        // The asserts expect three presses back from there to reach the last day with games before
        // today.
        val previous = GameRepo.currentOrPreviousDayWithGames(today.minusDays(1))
        assertEquals(previous.toTitleText(a), title(a))
        // A day without headers gives one outline line per game.
        assertEquals(GameRepo.gamesOn(previous).size, outline(a).size)
        assertTrue(outline(a).none { it.startsWith("# ") })

        // Past the last day with games the list is empty and says so.
        val after = GameRepo.all().maxOf { it.startDay }.plusDays(1).toTitleText(a)
        // Presses at most ten times and stops once the title matches.
        repeat(10) { if (title(a) != after) click(a, R.id.toolbarNavNext) }
        assertEquals(after, title(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(a.getString(R.string.game_list_empty), text(a.window.decorView, R.id.emptyView))
        assertEquals(View.GONE, a.findViewById<View>(R.id.gameList).visibility)
    }

    @Test
    fun teamScheduleShowsTheTeamsMonthTitledWithMonthAndName() {
        val team = TeamRepo.findById(1)!!
        val a = launchTeam(team.id)

        // The title uses whichever name form Settings selects.
        val name = if (Settings.instance.showLongTeamNames) team.fullName else team.name
        assertEquals("${today.toString("MMMM")}\n$name", title(a))
        // That team's games of the month only, without day headers.
        val month = GameRepo.gamesForTeam(team.id, today.withDayOfMonth(1), today.dayOfMonth().withMaximumValue())
        val lines = outline(a)
        assertEquals(month.size, lines.size)
        assertTrue(lines.all { it.contains(team.name) })
    }

    @Test
    fun upcomingRowShowsAHomeProbableAloneAndALongNameWithoutLocation() {
        // Adds team 99, named Owls, while keeping the existing teams, since setTeams replaces the
        // whole set.
        TeamRepo.setTeams(TeamRepo.teamIds().map { TeamRepo.findById(it)!! } + Team(JSONObject("""{"id":99,"key":"zzz","name":"Owls","shortName":"OWL"}""")))
        // Restored in finally because Settings is shared by all tests.
        Settings.instance.showLongTeamNames = true
        try {
            // The row is inflated directly and bound by hand, without the adapter.
            val row = LayoutInflater.from(launch()).inflate(R.layout.view_game, null) as GameView
            // A game tomorrow at 19:00 UTC with home team 1, away team 99, and only a home
            // probable pitcher.
            row.bind(Game(JSONObject("""{"id":1,"start":"${today.plusDays(1)}T19:00:00Z","homeTeamId":1,"awayTeamId":99,
                "preview":{"homeProbable":{"name":"M. Fried","wins":8,"losses":3,"era":"2.95"}}}""")), null)
            // The home key, then the pitcher's wins-losses and ERA.
            assertEquals("ATL: M. Fried (8-3, 2.95)", text(row, R.id.bottomStatusTextView))
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.bottomStatusLayout).visibility)
            // With long names on, a team with only a name and short name still shows Owls first.
            assertTrue(text(row, R.id.awayNameView).startsWith("Owls"))
        } finally {
            Settings.instance.showLongTeamNames = false
        }
    }

    @Test
    fun teamPreviousArrowShowsLastMonthWhenItsFirstHasNoGame() {
        // The team's only games are on the 15th of each of the two months before this one.
        val data = JSONObject(ScoresServer.DEFAULT_DATA.toFile().readText())
        val league = data.getJSONArray("leagues").getJSONObject(0)
        val first = league.getJSONArray("games").getJSONObject(0)
        // The first game is copied twice, as ids 3001 and 3002. Its day is set to the signed
        // offset from today to the 15th of one or two months back, which is negative.
        league.put("games", JSONArray(listOf(1, 2).map { back ->
            JSONObject(first.toString()).put("id", 3000 + back).put("day", Days.daysBetween(today, today.minusMonths(back).withDayOfMonth(15)).days)
        }))
        val file = File.createTempFile("scores", ".json").apply { writeText(data.toString()); deleteOnExit() }
        server.stop()
        // Restarts on the edited file so the repos hold only these two games.
        server = TestData.startStubAndLoad(file.toPath())

        val a = launchTeam(1)
        // From this month, which has no games, the previous arrow must stop at last month, whose
        // first day has no game, and show its single game.
        click(a, R.id.toolbarNavPrevious)
        assertEquals(today.minusMonths(1).toString("MMMM"), title(a).substringBefore("\n"))
        assertEquals(1, outline(a).size)
    }
}
