/*
 * Draws a baseball diamond with an inning line above and a count line below, and shows a base
 * marker for each occupied base. onFinishInflate picks the field and base drawables from the app's
 * dark-theme flag and sizes the text, so the layout's children with these ids must be inflated
 * first. updateFieldInfo can then be called repeatedly to refresh the text and base markers.
 */
package com.selterex.app.ui.game

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.AppConfig
import com.selterex.app.R
import com.selterex.app.extensions.setThemedText
import com.selterex.app.utils.DensityUtils
import com.selterex.library.base.model.baseball.BaseballFieldInfo
import com.sports.scores.baseball.schedule.atlanta.braves.R.drawable

class BaseballFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * A null fieldInfo sets both status lines to a single space and hides all three base markers,
     * because each runner check compares against true.
     */
    fun updateFieldInfo(fieldInfo: BaseballFieldInfo?, inGameHeader: Boolean = false) {
        // The header path sets the text through the setThemedText extension, while other callers
        // assign plain text directly.
        if (inGameHeader) {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).setThemedText(fieldInfo?.inning ?: " ")
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).setThemedText(fieldInfo?.count ?: " ")
        } else {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).text = fieldInfo?.inning ?: " "
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).text = fieldInfo?.count ?: " "
        }
        // An empty base is GONE rather than INVISIBLE, so a null or false runnerOnFirst removes
        // the first-base marker from layout.
        findViewById<AppCompatImageView>(R.id.firstBase).visibility = if (fieldInfo?.runnerOnFirst == true) VISIBLE else GONE
        findViewById<AppCompatImageView>(R.id.secondBase).visibility = if (fieldInfo?.runnerOnSecond == true) VISIBLE else GONE
        findViewById<AppCompatImageView>(R.id.thirdBase).visibility = if (fieldInfo?.runnerOnThird == true) VISIBLE else GONE
    }

    /**
     * AppConfig.isDarkTheme is read only here, so a theme change after inflation does not swap
     * these drawables until the view is inflated again.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatImageView>(R.id.fieldImage).setImageDrawable(
            AppCompatResources.getDrawable(context, if (AppConfig.isDarkTheme) drawable.baseball_field_dark else drawable.baseball_field_light)
        )
        findViewById<AppCompatImageView>(R.id.firstBase).setImageDrawable(
            AppCompatResources.getDrawable(context, if (AppConfig.isDarkTheme) drawable.baseball_field_1 else drawable.baseball_field_1_light)
        )
        findViewById<AppCompatImageView>(R.id.secondBase).setImageDrawable(
            AppCompatResources.getDrawable(context, if (AppConfig.isDarkTheme) drawable.baseball_field_2 else drawable.baseball_field_2_light)
        )
        findViewById<AppCompatImageView>(R.id.thirdBase).setImageDrawable(
            AppCompatResources.getDrawable(context, if (AppConfig.isDarkTheme) drawable.baseball_field_3 else drawable.baseball_field_3_light)
        )
        // Screens 800dp wide or narrower get 13sp and 12sp status text, so a 411dp phone uses the
        // smaller sizes. Wider screens keep the sizes from the layout.
        if (DensityUtils.screenWidthDp <= 800) {
            findViewById<AppCompatTextView>(R.id.fieldTopStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            findViewById<AppCompatTextView>(R.id.fieldBottomStatus).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
    }
}
