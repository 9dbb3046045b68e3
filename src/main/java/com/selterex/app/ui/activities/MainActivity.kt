package com.selterex.app.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.selterex.app.ui.fragments.GameListFragment
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * The launcher: the game list under a toolbar with a two-line title and previous / next arrows.
 */
open class MainActivity : SportsActivity() {

    override fun getLayoutResourceId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first: it sets the content view, and the container the fragment
        // is placed in exists only after that.
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Placed only on a first start; replacing again after recreation would drop the
            // restored fragment and its state.
            supportFragmentManager.beginTransaction()
                .replace(R.id.gameListContainer, GameListFragment())
                .commit()
        }
    }

    /**
     * Shows [title] (its spans size the two lines) and hides the date arrows when [hideNav].
     */
    fun updateToolbarForGameList(title: CharSequence, hideNav: Boolean) {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = title
        // INVISIBLE rather than GONE keeps the arrows' space in the layout, so hiding them does
        // not shift the title.
        val arrows = if (hideNav) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.toolbarNavPrevious).visibility = arrows
        findViewById<View>(R.id.toolbarNavNext).visibility = arrows
    }

    /**
     * Marks the game list as the screen shown: the toolbar shows the list's title view instead of
     * the activity label.
     */
    fun setGameListDrawerSelected() {
        // The built-in title is turned off so only the list's own toolbarTitle view shows.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<View>(R.id.toolbarTitle).visibility = View.VISIBLE
    }
}
