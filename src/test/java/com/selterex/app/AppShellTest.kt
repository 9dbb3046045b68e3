/*
 * Robolectric tests of app-wide behavior against the stub scores server. They cover the game
 * list's live-score timer, how often the list fetches when its view is remade and brought back,
 * the team banner's accept button, and the settings stored at start. The main looper is driven by
 * hand with idle and idleFor. Where network work finishes off the main thread, the tests poll with
 * real Thread.sleep calls, so some timings here are wall-clock time.
 */
package com.selterex.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.model.Settings
import com.selterex.app.prefs.UserPrefs
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.activities.TeamListActivity
import com.selterex.app.ui.fragments.GameListFragment
import com.selterex.app.ui.fragments.GameListFragment.Types
import com.selterex.app.ui.views.GameView
import com.selterex.library.base.network.responses.AppUpdateResponse
import com.selterex.stub.ScoresServer
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    @Test
    fun listRefreshesALiveScoreWhenItsTimerFires() {
        // The default data goes into a temp file so the test can edit what the server serves while
        // it runs.
        val data = File.createTempFile("scores", ".json").apply { writeText(ScoresServer.DEFAULT_DATA.toFile().readText()) }
        val server = TestData.startStubAndLoad(data.toPath())
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val looper = shadowOf(Looper.getMainLooper())
            looper.idle()
            val list = main.findViewById<RecyclerView>(R.id.gameList)
            // Only attached children are read, so only rows laid out on screen count.
            fun homeScores() = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<GameView>()
                .map { it.findViewById<TextView>(R.id.homeScoreView).text.toString() }
            assertFalse(homeScores().contains("9"))

            // The live game's home team scores at the server; the list's timer fetches it.
            data.writeText(data.readLines().joinToString("\n") {
                // The edit relies on game 1014's id and homeScore being on one line of the file;
                // otherwise nothing changes and the loop below times out.
                if ("\"id\": 1014," in it) it.replace("\"homeScore\": 3,", "\"homeScore\": 9,") else it
            })
            // Moves the looper clock 31 seconds so the timer is due. The refreshed data then
            // arrives in real time, which is why the loop below polls.
            looper.idleFor(Duration.ofSeconds(31))
            // Polls up to 50 times 100 ms, about 5 seconds, and returns as soon as a 9 shows.
            repeat(50) {
                if (homeScores().contains("9")) return
                Thread.sleep(100)
                looper.idle()
            }
            throw AssertionError("live score not refreshed: ${homeScores()}")
        } finally {
            server.stop()
            data.delete()
        }
    }

    @Test
    fun listMadeAgainFetchesOnceOnItsTimerAndOnceBackAtTheTop() {
        val server = TestData.startStubAndLoad()
        val fetchesFailed = AtomicInteger()
        // Counts log messages that begin with refreshLiveGames; with the server stopped, each
        // fetch attempt is expected to log one.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("refreshLiveGames")) fetchesFailed.incrementAndGet()
            }
        }
        Timber.plant(tree)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val looper = shadowOf(Looper.getMainLooper())
            looper.idle()
            // The list's view is made again, as when the user leaves the list and comes back.
            val fragments = main.supportFragmentManager
            val list = fragments.fragments.first { it is GameListFragment }
            // Detaching and then attaching the fragment makes its view anew.
            fragments.beginTransaction().detach(list).commitNow()
            fragments.beginTransaction().attach(list).commitNow()

            // With the server gone each fetch fails once: one on the timer, none back at the top
            // within 5 seconds of the games' update, one back at the top after that.
            server.stop()
            looper.idleFor(Duration.ofSeconds(1))
            // Pushes a blank fragment onto the back stack and pops it, so the list comes back to
            // the front.
            fun backAtTheTop() {
                fragments.beginTransaction().add(Fragment(), "over").addToBackStack(null).commit()
                looper.idle()
                fragments.popBackStack()
                looper.idle()
            }
            backAtTheTop()
            // A real 5-second sleep, so the second return falls outside the 5-second window after
            // the games' update.
            Thread.sleep(5000)
            backAtTheTop()
            // Waits up to 40 times 50 ms for two failures, then another 300 ms so any third fetch
            // would also be counted.
            repeat(40) { if (fetchesFailed.get() < 2) Thread.sleep(50) }
            Thread.sleep(300)
            assertEquals(2, fetchesFailed.get())
        } finally {
            Timber.uproot(tree)
            server.stop()
        }
    }

    @Test
    fun teamBannerAcceptOpensTheTeamListAndTheBannerStaysGone() {
        val server = TestData.startStubAndLoad()
        try {
            // Each launch builds a new MainActivity and runs its pending main-looper work.
            fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
            val main = launch()
            val list = main.findViewById<RecyclerView>(R.id.gameList)
            val adapter = list.adapter!!
            val count = adapter.itemCount
            // The team banner must be the first row.
            assertEquals(Types.TeamBanner.ordinal, adapter.getItemViewType(0))
            val holder = adapter.createViewHolder(list, Types.TeamBanner.ordinal).also { adapter.bindViewHolder(it, 0) }
            holder.itemView.findViewById<View>(R.id.teamBannerAccept).performClick()

            assertEquals(TeamListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            // Accepting the banner removes exactly that one row.
            assertEquals(count - 1, adapter.itemCount)
            assertFalse(adapter.getItemViewType(0) == Types.TeamBanner.ordinal)
            // A new activity still shows no banner, so the choice outlives the activity.
            val again = launch().findViewById<RecyclerView>(R.id.gameList).adapter!!
            assertFalse((0 until again.itemCount).any { again.getItemViewType(it) == Types.TeamBanner.ordinal })
        } finally {
            server.stop()
        }
    }

    @Test
    fun startStoresTheServerSettingsAndAppConfigFollowsThem() {
        // One launch is recorded before the server settings are loaded.
        assertEquals(1, UserPrefs.launchCount)
        val server = TestData.startStubAndLoad()
        try {
            // The values from here on come from the stub server's settings as stored at start.
            assertEquals(50, UserPrefs.hideLogs)
            assertEquals(4, UserPrefs.gameListRectanglePosition)
            assertEquals("test-admob-unit", UserPrefs.adKeys!!["admob"])
            assertEquals("Welcome", AppConfig.alertInfo!!.title)
            assertTrue(AppConfig.showUpgrade)
            assertEquals(listOf(70, 30), Settings.instance.adWaterfalls!!.map { it.percent })
            assertEquals("mlb", AppConfig.league.key)
            assertEquals("Braves", AppConfig.teamNickname)
            // With showPlayerPics off, no headshot is returned.
            AppConfig.applyUpdate(AppUpdateResponse(JSONObject("""{"showPlayerPics": false}""")))
            assertNull(AppConfig.getPlayerHeadshot("605141"))

            AppConfig.applyUpdate(AppUpdateResponse(JSONObject("""{"showInterstitial": true, "showPlayerPics": true}""")))
            // The second value of the headshot pair must be exactly 0.665, since the delta is 0.
            assertEquals(0.665, AppConfig.getPlayerHeadshot("605141")!!.second, 0.0)
            assertFalse(AppConfig.shouldPromptRating)
            // With four launches, the rating prompt is asserted true for a first launch 7 days ago
            // and false for one 5 days ago.
            UserPrefs.launchCount = 4
            UserPrefs.firstLaunchTime = System.currentTimeMillis() - 7 * 86_400_000L
            assertTrue(AppConfig.shouldPromptRating)
            UserPrefs.firstLaunchTime = System.currentTimeMillis() - 5 * 86_400_000L
            assertFalse(AppConfig.shouldPromptRating)
        } finally {
            server.stop()
        }
    }
}
