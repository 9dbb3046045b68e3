/*
 * Fills a drive header: the team, the drive summary and the drive result. The team appears as a
 * 22dp logo drawn at the start of teamView or, without a logo, as its short name. The summary
 * counts plays, yards and time, joined by bullets.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.R
import com.selterex.app.model.Settings
import com.selterex.app.utils.DensityUtils
import com.selterex.library.base.model.Game
import com.selterex.library.base.model.football.Drive

class DriveHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    fun bindDrive(drive: Drive, game: Game, topDrive: Boolean) {

        var logoLoaded = false
        // Compound drawables are cleared first, so a logo from an earlier bind does not remain
        // when this drive shows none.
        findViewById<AppCompatTextView>(R.id.teamView).setCompoundDrawables(null, null, null, null)
        if (Settings.instance.showLogos) {
            drive.team?.let {
                val logo = it.logo(context, true)
                logo?.let {
                    logoLoaded = true
                    // setCompoundDrawables draws only within the drawable's own bounds, so the
                    // bounds are set to a 22dp square before it is attached.
                    it.setBounds(0, 0, DensityUtils.dpToPx(22), DensityUtils.dpToPx(22))
                    findViewById<AppCompatTextView>(R.id.teamView).setCompoundDrawables(it, null, null, null)
                }
            }
        }

        // With a logo loaded the text is emptied, so only the drawable shows.
        findViewById<AppCompatTextView>(R.id.teamView).text = if (logoLoaded) "" else drive.team?.shortName ?: ""

        val driveDetails = StringBuilder()
        // With zero plays the summary stays empty, and yards and time are skipped too. For
        // example, 3 plays, 25 yards and time "1:45" give "3 plays • 25 yds • 1:45", while 1 play
        // and 1 yard give "1 play • 1 yd".
        if (drive.numPlays > 0) {
            driveDetails.append(drive.numPlays).append(" play").let { if (drive.numPlays > 1) it.append("s") else it }
            drive.yardsGained?.toInt()?.let { yardsGained ->
                driveDetails.append(" \u2022 ").append(yardsGained).append(" yd").let{ if (yardsGained != 1) it.append("s") else it}
            }
            // A time of "0:00" is treated like a missing time and left out.
            if (drive.time?.isNotBlank() == true && drive.time != "0:00") {
                driveDetails.append(" \u2022 ").append(drive.time)
            }
        }
        findViewById<AppCompatTextView>(R.id.textView).text = driveDetails
        findViewById<AppCompatTextView>(R.id.resultView).text = drive.result ?: ""
    }

}
