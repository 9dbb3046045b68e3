/*
 * Runs the home-screen widget on the stub server's data. The widget service builds its
 * RemoteViewsFactory, and each row's RemoteViews is applied into real views, as a launcher would.
 * Tests read the row order from the factory's item ids and check the texts and visibility of rows.
 * For taps, the factory's rows are wrapped in a plain adapter on the provider's list. Settings and
 * GameRepo are changed in-process between calls, and the rows built afterwards reflect those
 * changes.
 */
package com.selterex.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RemoteViews
import android.widget.RemoteViewsService.RemoteViewsFactory
import android.widget.TextView
import com.selterex.app.model.Settings
import com.selterex.app.ui.activities.GameActivity
import com.selterex.app.widget.SportsWidgetProvider
import com.selterex.app.widget.SportsWidgetService
import com.selterex.library.base.model.Game
import com.selterex.library.base.repository.GameRepo
import com.selterex.stub.ScoresServer
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home-screen widget on the stub's data, driven as a launcher drives it. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private lateinit var server: ScoresServer
    /**
     * The application used as context for the service, the widget manager and the applied rows.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts the stub server and loads data; stop ends it after the test.
     */
    @Before fun start() { server = TestData.startStubAndLoad() }
    @After fun stop() = server.stop()

    /**
     * Builds the widget service with the intent a host would send, asks it for its factory and
     * calls onCreate before any rows are read, as a host does.
     */
    private fun factory(): RemoteViewsFactory {
        val intent = Intent(app, SportsWidgetService::class.java)
        return Robolectric.buildService(SportsWidgetService::class.java, intent).create().get()
            .onGetViewFactory(intent).apply { onCreate() }
    }

    /** Row [i] inflated as a host inflates a list item. */
    private fun RemoteViewsFactory.row(i: Int): View = getViewAt(i)
        .apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }
        .apply(app, ListView(app))

    /**
     * One text per id; an id missing from the row throws rather than giving an empty text.
     */
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    /**
     * Only VISIBLE counts as shown; both GONE and INVISIBLE give false.
     */
    private fun View.shown(vararg ids: Int) = ids.map { findViewById<View>(it).visibility == View.VISIBLE }
    /**
     * Item ids are game ids, so this list gives the games in row order.
     */
    private fun RemoteViewsFactory.ids() = (0 until count).map { getItemId(it).toInt() }

    /** The provider's widget as a host shows it, its list holding the factory's rows. */
    private fun hostList(factory: RemoteViewsFactory): ListView {
        // The shadow manager creates a widget for the provider with this layout, and the test then
        // reads the view it holds.
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = manager.createWidget(SportsWidgetProvider::class.java, R.layout.widget_game_list)
        return manager.getViewFor(widgetId).findViewById<ListView>(R.id.widget_list).apply {
            // Robolectric binds no remote adapter: the rows are handed over as a host does.
            adapter = object : BaseAdapter() {
                // getItem returns null because only ids and views are used, and getItemId passes
                // the game id through so a click carries it.
                override fun getCount() = factory.count
                override fun getItem(i: Int) = null
                override fun getItemId(i: Int) = factory.getItemId(i)
                override fun getView(i: Int, old: View?, parent: ViewGroup) = factory.row(i)
            }
            // Measure and then lay out at a fixed 1000 by 2000 size so the ListView creates its
            // child rows; getChildAt returns nothing before this step.
            measure(0, 0)
            layout(0, 0, 1000, 2000)
        }
    }

    @Test
    fun widgetListsTodaysGamesAndOpensTheTappedOne() {
        val factory = factory()
        // ATL (favourite, live), then the delayed live game, scheduled, postponed, final.
        assertEquals(listOf(1014, 1018, 1015, 1017, 1016), factory.ids())
        val list = hostList(factory)

        val live = list.getChildAt(0)
        // The live row: home name, both scores, inning and count on the field lines, and the
        // pitcher and batter on the bottom line.
        assertEquals(
            listOf("Braves", "2", "3", "Bot 6th", "2-1, 1 Out", "P: K. Senga  AB: M. Olson"),
            live.texts(R.id.home_name, R.id.away_score, R.id.home_score, R.id.field_top_status, R.id.field_bottom_status, R.id.status_bottom)
        )
        // The field is shown, with runners on first and third and second base hidden.
        assertEquals(listOf(true, true, false, true), live.shown(R.id.baseball_field_layout, R.id.base_1, R.id.base_2, R.id.base_3))
        // The delayed game shows its ticker.
        assertEquals(listOf("Rain delay, expected to resume at 9:00 PM"), list.getChildAt(1).texts(R.id.status_bottom))

        val final = list.getChildAt(4)
        assertEquals(listOf("7", "5", "Final"), final.texts(R.id.home_score, R.id.away_score, R.id.status_right))
        // Only the winning side's triangle shows: home 7 against away 5.
        assertEquals(listOf(true, false), final.shown(R.id.home_triangle, R.id.away_triangle))

        // A tap opens GameActivity with the row's "gid".
        list.performItemClick(list.getChildAt(1), 1, 1018)
        // The click goes out from the widget, not from an activity, so the started activity is
        // read from the application's shadow.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(GameActivity::class.java.name, opened.component?.className)
        assertEquals(1018, opened.getIntExtra("gid", 0))
    }

    @Test
    fun bottomLineShowsTvElseRadio() {
        val factory = factory()
        val line = R.id.status_bottom
        // The scheduled game (row 2) carries the home team's TV and radio.
        assertEquals(listOf("NBCSP"), factory.row(2).texts(line))
        // Rows read Settings each time they are built, so rebuilding the same row shows the radio
        // station once TV is off.
        Settings.instance.showTvInGameList = false
        assertEquals(listOf("94.1 WIP"), factory.row(2).texts(line))
        Settings.instance.showRadioInGameList = false
        // With both TV and radio off, the bottom line is hidden.
        assertEquals(listOf(false), factory.row(2).shown(line))
        // TV is turned back on, so the postponed row's hidden line comes from its status rather
        // than from TV being off.
        Settings.instance.showTvInGameList = true
        // Postponed games get no broadcast line at all.
        assertEquals(listOf(false), factory.row(3).shown(line))
    }

    @Test
    fun gameMissingATeamShowsPlaceholdersAndSortsByStart() {
        // Starts one hour from now on today's date, so both added games are listed and begin
        // before game 1015.
        val start = DateTime.now().plusHours(1)
        // Only the id, start, day and team ids are set; the away team id is the only difference
        // between the two games.
        fun game(id: Int, away: Int) = Game(JSONObject("""{"id":$id,"start":"$start","startDay":"${LocalDate.now()}","homeTeamId":6,"awayTeamId":$away}"""))
        // Same keys as the scheduled game 1015, which starts later: start, then id decide.
        GameRepo.merge(listOf(game(2002, 99), game(2001, 7)))
        val factory = factory()
        // Equal start times fall back to id order: 2001 before 2002, and both come before 1015.
        assertEquals(listOf(1014, 1018, 2001, 2002, 1015, 1017, 1016), factory.ids())

        val missing = factory.row(3)
        // Row 3 is game 2002: both team names show "--", and the score and right status are empty.
        assertEquals(listOf("--", "--", "", ""), missing.texts(R.id.away_name, R.id.home_name, R.id.away_score, R.id.status_right))
        assertEquals(listOf(false, false), missing.shown(R.id.status_bottom, R.id.away_logo))
    }
}
