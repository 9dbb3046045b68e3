package com.selterex.app.ui.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * An activity whose content is the layout of [getLayoutResourceId]. A Toolbar with id `toolbar`
 * in that layout becomes the action bar.
 */
abstract class SportsActivity : BaseActivity() {

    /**
     * Read once in onCreate.
     */
    abstract fun getLayoutResourceId(): Int

    /** The layout that messages to the user are shown in, or null for none. */
    open fun getNotificationLayout(): CoordinatorLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the toolbar lookup and before subclasses' onCreate bodies, which expect the
        // layout's views to exist.
        setContentView(getLayoutResourceId())
        // A layout without that id gives null here and leaves the activity without an action bar.
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }
}
