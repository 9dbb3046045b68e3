/*
 * Inflates each play view and small view from its real layout, binds it with hand-built models,
 * and compares what is visible. The seen helper turns a view into one string per id: "-" when the
 * view is not visible, the text for a TextView, and "img" for anything else. One list assertion
 * can therefore cover text and visibility together. Teams come from minimal JSON; the tests rely
 * on key "atl" giving a logo and "zzz" giving none, which decides whether a name or a logo is
 * shown. Most views are bound more than once, to check that a rebind resets what the previous data
 * set.
 */
package com.selterex.app

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.*
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import com.selterex.app.R.id.*
import com.selterex.app.model.InfoItem
import com.selterex.app.ui.game.*
import com.selterex.app.ui.views.InfoView
import com.selterex.app.ui.views.LinescoreTable
import com.selterex.library.base.model.*
import com.selterex.library.base.model.baseball.*
import com.selterex.library.base.model.football.Drive
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Each play / small view inflated from its layout and bound as its caller would. */
@RunWith(RobolectricTestRunner::class)
class PlaysTest {
    private val context get() = SportsApp.instance

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null) as T

    /** Per id: "-" when not visible, else a TextView's text or "img". */
    private fun View.seen(vararg ids: Int) = ids.map { id ->
        findViewById<View>(id).let { if (it.visibility != View.VISIBLE) "-" else (it as? TextView)?.text?.toString() ?: "img" }
    }
    /**
     * The shortName is the key followed by "long", so the shown text reveals which name field a
     * view chose; "zzz" gives "zzzlong".
     */
    private fun team(key: String) = Team(JSONObject("""{"id":1,"key":"$key","name":"N","shortName":"${key}long"}"""))
    private val noLogo = team("zzz")
    private val withLogo = team("atl")
    /**
     * The scored flag is derived from whether score is set. The play type is always "Single", and
     * text, when given, becomes the English description.
     */
    private fun play(outs: Int?, score: String?, text: String?, team: Team? = null) =
        BaseballPlay(outs, score, score != null, team, mapOf("en" to "Single"), text?.let { mapOf("en" to it) })

    @Test
    fun gameRowFieldShowsRunners() {
        val row = inflate<View>(R.layout.view_game)
        // The field sits behind a ViewStub in the game row, so the stub is inflated by hand to get
        // the BaseballFieldView.
        val field = row.findViewById<ViewStub>(baseballFieldStub).inflate() as BaseballFieldView
        field.updateFieldInfo(BaseballFieldInfo(JSONObject("""{"inning":"T7","count":"2-1","runners":[1,3]}""")))
        // Runners [1,3] show first and third base and hide second.
        assertEquals(listOf("T7", "2-1", "img", "-", "img"), field.seen(fieldTopStatus, fieldBottomStatus, firstBase, secondBase, thirdBase))
        // Binding null (with the second argument true) leaves each status line as a single space
        // and hides every base.
        field.updateFieldInfo(null, true)
        assertEquals(listOf(" ", " ", "-", "-", "-"), field.seen(fieldTopStatus, fieldBottomStatus, firstBase, secondBase, thirdBase))
    }

    @Test
    fun baseballPlays() {
        val view = inflate<BaseballPlayView>(R.layout.view_baseball_play)
        view.bindPlay(play(1, "2-1", "Bunt"))
        // With outs and a score, the title adds the out count and the description adds the score,
        // each on a new line, and the light score background is set.
        assertEquals(listOf("Single\n1 Out", "Bunt\nScore: 2-1"), view.seen(titleView, descriptionView))
        assertEquals(context.getColor(R.color.score_background_light), (view.background as ColorDrawable).color)
        view.bindPlay(play(null, null, "Fly"))
        assertEquals(listOf("Single", "Fly"), view.seen(titleView, descriptionView))
        // With no score the background color is 0, so a rebind clears the previous color.
        assertEquals(0, (view.background as ColorDrawable).color)
        view.bindPlay(play(0, null, null))
        // Zero outs reads "No outs" rather than a number; with no text, the description is empty
        // but still visible.
        assertEquals(listOf("Single\nNo outs", ""), view.seen(titleView, descriptionView))

        val scoring = inflate<BaseballScoringPlayView>(R.layout.view_baseball_scoring_play)
        scoring.bindScoringPlay(play(2, "3-2", null, noLogo))
        // With no text, the play type and score are joined on one line by a bullet; a team without
        // a logo shows its shortName instead.
        assertEquals(listOf("Single  \u2022  Score: 3-2", "zzzlong", "-"), scoring.seen(descriptionView, teamView, logoView))
        scoring.bindScoringPlay(play(2, null, "Walk", withLogo))
        // With text and no score, the description is the type then the text on two lines, and the
        // logo replaces the team name.
        assertEquals(listOf("Single\nWalk", "-", "img"), scoring.seen(descriptionView, teamView, logoView))
    }

    @Test
    fun headersAndOtherSports() {
        val header = inflate<BaseballPlayHeaderView>(R.layout.view_baseball_play_header)
        header.bindInning(Inning(12, false, withLogo))
        // The false flag reads as Bottom and the number gets its ordinal suffix, so 12 becomes
        // 12th; a logo hides the right text.
        assertEquals(listOf("Bottom 12th", "-", "img"), header.seen(leftTextView, rightTextView, logoView))
        header.bindInning(Inning(3, true, noLogo))
        assertEquals(listOf("Top 3rd", "zzzlong", "-"), header.seen(leftTextView, rightTextView, logoView))

        val basketball = inflate<BasketballPlayView>(R.layout.view_basketball_play)
        // A blank time shows as "0:00", and the team text is the shortName cut to five characters:
        // "zzzlong" becomes "zzzlo".
        basketball.bindPlay(Play(" ", null, noLogo, false))
        assertEquals(listOf("0:00", "", "zzzlo", "-"), basketball.seen(timeView, descriptionView, teamView, logoView))

        val drive = inflate<DriveHeaderView>(R.layout.view_drive_header)
        val game = Game(JSONObject("""{"id":1,"start":"2024-05-01T19:00:00Z"}"""))
        drive.bindDrive(Drive(noLogo, 1, 1, "2:30", "Punt"), game, true)
        // Counts of 1 take the singular words "play" and "yd"; the parts are joined by bullets,
        // with the duration last.
        assertEquals(listOf("zzzlong", "1 play \u2022 1 yd \u2022 2:30", "Punt"), drive.seen(teamView, textView, resultView))
        drive.bindDrive(Drive(withLogo, 6, 45, "0:00", null), game, false)
        // This bind leaves out the duration, gives plural "plays" and "yds", and shows an empty
        // team text and result when a logo is present and the result is null.
        assertEquals(listOf("", "6 plays \u2022 45 yds", ""), drive.seen(teamView, textView, resultView))
        // The logo is drawn as the team text's left compound drawable.
        assertEquals(true, drive.findViewById<TextView>(teamView).compoundDrawables[0] != null)
        // Bound again to a drive without a logo, the header drops the last team's logo.
        drive.bindDrive(Drive(noLogo, 1, 1, "2:30", "Punt"), game, true)
        assertEquals(null, drive.findViewById<TextView>(teamView).compoundDrawables[0])
    }

    @Test
    fun linescoreAndInfo() {
        val table = inflate<LinescoreTable>(R.layout.view_linescore_table)
        // Each column carries away and home values; a null value, or a null Values pair, leaves
        // its cell empty.
        table.updateColumns(listOf(LinescoreColumn("1", LinescoreColumn.Values("0", "2")),
            LinescoreColumn("2", LinescoreColumn.Values("1", null)), LinescoreColumn("R", null)))
        // Reads the header, away and home rows as lists of cell texts, in child order.
        val cells = listOf(headerRow, awayRow, homeRow).map { table.findViewById<ViewGroup>(it).children.map { c -> (c as TextView).text.toString() }.toList() }
        assertEquals(listOf(listOf("1", "2", "R"), listOf("0", "1", ""), listOf("2", "", "")), cells)

        val info = inflate<InfoView>(R.layout.view_info)
        // Offsets 10 and 40 with Gravity.END: the triangle pointer takes the gravity, and the view
        // is moved down by the second offset.
        info.showInfo(InfoItem(R.string.app_name, Gravity.END, 10, 40))
        assertEquals(listOf(context.getString(R.string.app_name)), info.seen(infoTextView))
        assertEquals(Gravity.END, (info.findViewById<View>(triangleView).layoutParams as FrameLayout.LayoutParams).gravity)
        // The offset is in dp, so it is multiplied by the screen density before being compared to
        // translationY.
        assertEquals(40 * context.resources.displayMetrics.density, info.translationY)
        info.performClick()
        // Hiding happens through posted work, so the main looper is run forward one second before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, info.visibility)
    }
}
