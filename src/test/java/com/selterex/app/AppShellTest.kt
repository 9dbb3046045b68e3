package com.selterex.app

import android.os.Looper
import android.text.SpannableString
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.selterex.app.game.GameStatusHelper
import com.selterex.app.model.GameFilter
import com.selterex.app.model.GameFilterType
import com.selterex.app.model.Settings
import com.selterex.app.model.data.GameFilterViewModel
import com.selterex.app.prefs.UserPrefs
import com.selterex.app.ui.activities.MainActivity
import com.selterex.app.ui.activities.TeamActivity
import com.selterex.app.utils.DensityUtils
import com.selterex.app.utils.ThemeUtils
import com.selterex.library.base.extensions.addIconSpan
import com.selterex.library.base.extensions.isTimeUnknown
import com.selterex.library.base.extensions.setRelativeSize
import com.selterex.library.base.extensions.startTimeText
import com.selterex.library.base.extensions.superscript
import com.selterex.library.base.extensions.toTitleText
import com.selterex.library.base.repository.GameRepo
import com.sports.scores.baseball.schedule.atlanta.braves.R
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppShellTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchShowsTodaysListArrowsStepDaysAndTeamOpensItsMonth() {
        val server = TestData.startStubAndLoad()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
            val title = main.findViewById<TextView>(R.id.toolbarTitle)
            val today = GameRepo.currentOrNextDayWithGames(LocalDate.now())
            assertEquals(today.toTitleText(main), title.text.toString())
            assertTrue(main.findViewById<RecyclerView>(R.id.gameList).adapter!!.itemCount > 0)

            main.findViewById<View>(R.id.toolbarNavNext).performClick()
            idle()
            assertEquals(GameRepo.currentOrNextDayWithGames(today.plusDays(1)).toTitleText(main), title.text.toString())

            val team = GameRepo.gamesOn(today).first().homeTeam!!
            TeamActivity.launch(team.id, main)
            val teamScreen = Robolectric.buildActivity(TeamActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            idle()
            val filters = ViewModelProvider(teamScreen)[GameFilterViewModel::class.java].filters
            assertEquals(listOf(GameFilter(GameFilterType.team, team.id)), filters)
            val teamTitle = teamScreen.findViewById<TextView>(R.id.toolbarTitle).text.toString()
            assertEquals("${today.toString("MMMM")}\n${team.name}", teamTitle)
            assertEquals(View.VISIBLE, teamScreen.findViewById<View>(R.id.toolbarNavNext).visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun startCountsLaunchAndScoresHideOnlyForStartedGames() {
        assertEquals(1, UserPrefs.launchCount)
        assertTrue(UserPrefs.firstLaunchTime > 0)

        val server = TestData.startStubAndLoad()
        try {
            val started = GameRepo.all().first { it.hasStarted }
            val upcoming = GameRepo.all().first { !it.hasStarted }
            assertFalse(GameStatusHelper.isStatusHidden(started))
            Settings.instance.hideScores = true
            assertTrue(GameStatusHelper.isStatusHidden(started))
            assertFalse(GameStatusHelper.isStatusHidden(upcoming))
        } finally {
            server.stop()
        }
    }

    @Test
    fun textAndDensityRules() {
        val app = SportsApp.instance
        val text = SpannableString("a 12 Final")
        text.setRelativeSize(0.5f, 5)
        val size = text.getSpans(0, text.length, RelativeSizeSpan::class.java).single()
        assertEquals(5 to text.length, text.getSpanStart(size) to text.getSpanEnd(size))
        text.superscript(2, 2, 4)
        assertEquals(2, text.getSpans(2, 4, SuperscriptSpan::class.java).size)
        text.addIconSpan(app, R.drawable.icon_tv)
        val icon = text.getSpans(0, text.length, ImageSpan::class.java).single()
        assertEquals(0 to 1, text.getSpanStart(icon) to text.getSpanEnd(icon))

        val now = DateTime.now()
        assertFalse(now.startTimeText(app).contains("\n"))
        assertTrue(now.plusDays(1).startTimeText(app).contains("\n"))
        assertTrue(LocalDate.now().toDateTimeAtStartOfDay().isTimeUnknown())
        assertFalse(LocalDate.now().toDateTimeAtStartOfDay().plusMinutes(5).isTimeUnknown())

        assertEquals(12, DensityUtils.dpToPx(4))
        assertEquals(360, DensityUtils.screenWidthDp)
        assertEquals(R.drawable.icon_tv_light, ThemeUtils.themedDrawable(R.drawable.icon_tv_dark, R.drawable.icon_tv_light))
        Settings.instance.darkTheme = true
        assertEquals(R.drawable.icon_tv_dark, ThemeUtils.themedDrawable(R.drawable.icon_tv_dark, R.drawable.icon_tv_light))
    }
}
