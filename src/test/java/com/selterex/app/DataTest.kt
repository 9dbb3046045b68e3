/*
 * Robolectric tests of the data layer against the stub scores server. They check that loading
 * fills GameRepo, AppConfig and GameListViewModel, that day lookups skip days without games, that
 * each game status maps to flags and display text, and that a live refresh merges updated games in
 * place. The stub places games relative to today, so dates here are offsets from LocalDate.now().
 * Each test starts its own server, and stop shuts it down afterwards.
 */
package com.selterex.app

import android.os.Looper
import com.selterex.app.global.Globals
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.data.GameListViewModel
import com.selterex.library.base.repository.GameRepo
import com.selterex.stub.ScoresServer
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** The data rules the screens rest on, against the stub scores server. */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * Nullable so that stop still works when a test fails before starting a server.
     */
    private var server: ScoresServer? = null
    private val today = LocalDate.now()
    /**
     * The application context that statusDisplay needs for its strings.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Throws NoSuchElementException if no game today has that status.
     */
    private fun todays(status: String): Game = GameRepo.gamesOn(today).first { it.status == status }

    @Test
    fun loadsAndFindsDaysWithGames() {
        server = TestData.startStubAndLoad()
        val model = GameListViewModel()
        assertTrue(AppConfig.isOnline)
        assertEquals("Braves", AppConfig.team?.name)
        // The model's games must equal GameRepo.all().
        assertEquals(GameRepo.all(), model.games.value)

        assertEquals(today, model.currentOrNextDayWithGames(today))
        // Day +2 and day -3 have no games in the data: the arrows skip them.
        assertEquals(today.plusDays(3), model.currentOrNextDayWithGames(today.plusDays(2)))
        assertEquals(today.minusDays(4), model.currentOrPreviousDayWithGames(today.minusDays(3)))
        assertTrue(model.gamesForDate(today.plusDays(2)).isEmpty())
        // Past the last game there is no next day: the day itself comes back.
        assertEquals(today.plusDays(30), model.currentOrNextDayWithGames(today.plusDays(30)))
        // resolveDate moves an empty day forward the same way currentOrNextDayWithGames does.
        assertEquals(today.plusDays(3), GameRepo.resolveDate(today.plusDays(2)))

        val atl = AppConfig.team!!
        // Both bounds are inclusive, as the asserts show: games from day -5 through day +1.
        val month = model.gamesForTeam(atl.id, today.minusDays(5), today.plusDays(1))
        assertTrue(month.all { it.homeTeam == atl || it.awayTeam == atl })
        assertTrue(month.all { !it.startDay.isBefore(today.minusDays(5)) && !it.startDay.isAfter(today.plusDays(1)) })
        // The stub data has six such games.
        assertEquals(6, month.size)
    }

    @Test
    fun statusesGiveFlagsAndText() {
        server = TestData.startStubAndLoad()

        val live = todays(Game.STATUS_IN_PROGRESS)
        assertTrue(live.isLive && live.hasStarted && !live.isComplete && !live.isCompleteOrCancelled)
        assertEquals("Bot 6th", live.statusDisplay(context, false))
        // Passing true swaps the inning for generic text.
        assertEquals("In Progress", live.statusDisplay(context, true))
        assertEquals(true, live.baseballLive?.fieldInfo?.runnerOnThird)
        assertEquals(false, live.baseballLive?.fieldInfo?.runnerOnSecond)

        val upcoming = todays(Game.STATUS_SCHEDULED)
        assertTrue(upcoming.isScheduled && !upcoming.hasStarted && upcoming.hasOdds)
        // For this game the value shown is the moneyline.
        assertEquals("-125", upcoming.odds?.spreadOrMoneyline(upcoming.leagueId).toString())
        assertEquals("O/U 8.5", upcoming.odds?.total.toString())

        val final = todays(Game.STATUS_FINAL)
        assertTrue(final.isComplete && final.isCompleteOrCancelled && !final.isLive)
        assertEquals("Final", final.statusDisplay(context, false))
        // In this final game the home team won.
        assertEquals(final.homeTeam?.id, final.winningTeamId)
        assertEquals("M. Gore (5-6)", final.listComplete?.winningPitcher?.gameListLine.toString())

        val postponed = todays(Game.STATUS_POSTPONED)
        assertTrue(postponed.isCancelledOrPostponed && postponed.isCompleteOrCancelled && !postponed.isLive)
        assertEquals("Postponed", postponed.statusDisplay(context, false))

        val delayed = todays(Game.STATUS_DELAYED)
        assertTrue(delayed.isLive && delayed.isDelayed && !delayed.isSuspended)
        assertEquals("Delayed", delayed.statusDisplay(context, false))

        // Extra innings show past regulation, unless scores are hidden.
        val extra = GameRepo.gamesOn(today.minusDays(1)).first { it.currentPeriod == 11 }
        assertEquals("Final/11", extra.statusDisplay(context, false))
        assertEquals("Final", extra.statusDisplay(context, true))
    }

    @Test
    fun refreshMergesLiveGames() {
        val data = File.createTempFile("scores", ".json")
        Files.copy(ScoresServer.DEFAULT_DATA, data.outputStream())
        server = TestData.startStubAndLoad(data.toPath())
        val model = GameListViewModel()
        val live = todays(Game.STATUS_IN_PROGRESS)
        val before = GameRepo.all().size

        // The live game ends 5-2 on the server.
        val json = JSONObject(data.readText())
        val games = json.getJSONArray("leagues").getJSONObject(0).getJSONArray("games")
        // Finds the live game's JSON entry by id.
        val entry = (0 until games.length()).map { games.getJSONObject(it) }.first { it.getInt("id") == live.id }
        // Only the home score changes, so the result is the 5-2 the comment states.
        entry.put("status", "final").put("homeScore", 5).put("winningPitcher", "M. Fried").put("losingPitcher", "K. Senga")
        data.writeText(json.toString())

        // refreshLiveGames returns a nullable job; join waits for the fetch, and idle then
        // delivers the posted LiveData value.
        runBlocking { model.refreshLiveGames(Globals.currentLeague())!!.join() }
        shadowOf(Looper.getMainLooper()).idle()

        val merged = model.game(live.id)!!
        assertTrue(merged.isComplete)
        assertEquals(5, merged.homeScore)
        // The count is unchanged, so the refreshed game replaced the old one rather than being
        // appended.
        assertEquals(before, model.games.value?.size)
        assertTrue(model.games.value!!.contains(merged))
        // No live copy of that id remains among today's games.
        assertFalse(model.gamesForDate(today).any { it.id == live.id && it.isLive })
        data.delete()
    }
}
