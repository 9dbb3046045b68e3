/*
 * Robolectric tests of GameActivity on the stub server's games. Game 1014 is opened by tapping its
 * list row, then its header, field, broadcasts, venue and team stat tables are checked. Game
 * 1015's odds and weather are checked, including how they hide and come back, and postponed game
 * 1017's empty state is checked last. open builds the activity from an intent and polls the main
 * looper until the channels view exists. texts flattens a view tree into its non-blank texts, so
 * rows and stat cells are found without knowing their ids.
 */
package com.selterex.app

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.ui.activities.GameActivity
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.fragments.game.MatchupFragment
import com.selterex.app.ui.views.GameView
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.data.GameViewModel
import com.selterex.stub.ScoresServer
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The game screen, opened the way a user opens it, on the stub server's games of today. */
@RunWith(RobolectricTestRunner::class)
class GameScreenTest {

    private lateinit var server: ScoresServer

    @Before
    fun setUp() {
        server = TestData.startStubAndLoad()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun rowTapOpensLiveGame() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.gameList)
        val adapter = list.adapter!!
        // Builds every row, then picks the game row whose texts include the play starting "Riley
        // singles".
        val row = (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .first { it is GameView && texts(it).any { text -> text.startsWith("Riley singles") } }
        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(GameActivity::class.java.name, intent.component?.className)
        // The game id travels under the extra "gid".
        assertEquals(1014, intent.getIntExtra("gid", 0))

        val game = open(intent)
        assertEquals("Mets", text(game, R.id.awayNameView))
        assertEquals("Braves", text(game, R.id.homeNameView))
        assertEquals("2", text(game, R.id.awayScoreView))
        assertEquals("3", text(game, R.id.homeScoreView))
        assertTrue(text(game, R.id.homeRecordView).isNotBlank())
        assertEquals("Riley singles to left, Acuña to third", text(game, R.id.tickerView))
        assertEquals("Bot 6th", text(game, R.id.fieldTopStatus))
        // Runners on first and third show, and second stays hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(R.id.firstBase, R.id.secondBase, R.id.thirdBase).map { game.findViewById<View>(it).visibility })
        game.findViewById<View>(R.id.homeTeamLayout).performClick()
        // Tapping the home team opens a screen with "tid" 1.
        assertEquals(1, shadowOf(game).nextStartedActivity.getIntExtra("tid", 0))

        // TV and radio, each with its icon; no odds here; the home venue.
        val channels = game.findViewById<TextView>(R.id.channels).text as Spanned
        // The regex drops the first character and its space at the start of each line, so "X
        // BSSO\nX 680 The Fan" becomes "BSSO\n680 The Fan".
        assertEquals("BSSO\n680 The Fan", channels.toString().replace(Regex("(^|\n). "), "$1"))
        // Two ImageSpans, one for each line.
        assertEquals(2, channels.getSpans(0, channels.length, ImageSpan::class.java).size)
        assertEquals(View.GONE, game.findViewById<View>(R.id.odds).visibility)
        assertEquals("Truist Park", text(game, R.id.venue))

        // Away is shown first; each toggle shows its own table only.
        assertEquals(listOf("Mets", "Braves"), listOf(R.id.awayToggle, R.id.homeToggle).map { text(game, it) })
        assertTables(game, away = true)
        game.findViewById<View>(R.id.homeToggle).performClick()
        assertTables(game, away = false)
        game.findViewById<View>(R.id.awayToggle).performClick()
        assertTables(game, away = true)
    }

    @Test
    fun oddsAndVenueWithWeather() {
        val game = open(gameIntent(1015))
        assertEquals("LAD +145, PHI -125 • O/U 8.5", text(game, R.id.odds))
        assertEquals("Citizens Bank Park\n77°, Clear, Wind 4 mph Out To RF", text(game, R.id.venue))

        // A render without odds and venue hides both; the next refresh that has them shows them.
        val model = ViewModelProvider(game)[GameViewModel::class.java]
        // The model's game is replaced by one with only an id and a start, and updateViews renders
        // it.
        model.game = Game(JSONObject("""{"id":1015,"start":"2024-05-01T19:00:00Z"}"""))
        (game.supportFragmentManager.findFragmentById(R.id.matchupContainer) as MatchupFragment).updateViews()
        val shown = { listOf(R.id.odds, R.id.venue).map { game.findViewById<View>(it).visibility } }
        assertEquals(listOf(View.GONE, View.GONE), shown())
        // Reloads game 1015, then polls up to 100 times 20 ms for both views to show.
        model.load(1015)
        repeat(100) { if (shown() != listOf(View.VISIBLE, View.VISIBLE)) Thread.sleep(20).also { idle() } }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), shown())
        assertEquals("LAD +145, PHI -125 • O/U 8.5", text(game, R.id.odds))
    }

    @Test
    fun postponedGameShowsStatusAndNoStats() {
        val game = open(gameIntent(1017))
        assertEquals("Postponed", text(game, R.id.statusView))
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.emptyMessage).visibility)
        // The message view is shown but holds no text.
        assertEquals("", text(game, R.id.emptyMessage))
        assertEquals(View.GONE, game.findViewById<View>(R.id.statsContainer).visibility)
        assertEquals(View.GONE, game.findViewById<View>(R.id.toggleLayout).visibility)
    }

    /** Only one table shows: a header row, then that team's three players. */
    private fun assertTables(game: GameActivity, away: Boolean) {
        val shown = game.findViewById<ViewGroup>(if (away) R.id.awayStats else R.id.homeStats)
        val hidden = game.findViewById<View>(if (away) R.id.homeStats else R.id.awayStats)
        assertEquals(View.VISIBLE to View.GONE, shown.visibility to hidden.visibility)
        val rows = texts(shown)
        assertEquals(listOf("AVG", "HR", "RBI"), rows.take(3))
        assertEquals(if (away) "F. Lindor" else "R. Acuña Jr.", rows[3])
        // Three header cells plus three players of four texts each, 15 in all.
        assertEquals(3 + 3 * 4, rows.size)
    }

    private fun gameIntent(id: Int) =
        Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("gid", id)

    /** Starts the game screen and waits for the game's detail and the matchup. */
    private fun open(intent: Intent): GameActivity {
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        // Up to 200 tries of 20 ms, about 4 seconds.
        repeat(200) {
            idle()
            // The channels view existing marks that the matchup has been laid out.
            if (activity.findViewById<View>(R.id.channels) != null) return activity
            Thread.sleep(20)
        }
        throw AssertionError("the game did not load")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(activity: GameActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun texts(view: View): List<String> = when {
        // Blank TextViews are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Walks the tree depth-first in child order.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
