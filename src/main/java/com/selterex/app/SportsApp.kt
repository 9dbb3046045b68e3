package com.selterex.app

import android.app.Application
import com.selterex.app.global.Initialization
import com.selterex.app.prefs.UserPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The application. It is reachable everywhere as [instance], counts launches in [UserPrefs] and
 * loads the league, teams, schedule and server settings off the main thread.
 */
class SportsApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because UserPrefs and Settings reach their SharedPreferences through it,
        // starting with the launch count below.
        instance = this
        // One tree per process, even when the application is created again (as in tests).
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())

        UserPrefs.launchCount = UserPrefs.launchCount + 1
        // The first launch's time is written only while the stored value is still the 0 default,
        // so later launches never move it.
        if (UserPrefs.firstLaunchTime == 0L) {
            UserPrefs.firstLaunchTime = System.currentTimeMillis()
        }

        // Loads unless the data is already there, so it never replaces a newer load made meanwhile.
        // A failure is logged and leaves the lists empty until the next initialization.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Initialization.initialize(false)
            } catch (e: Exception) {
                Timber.e(e, "initialization failed")
            }
        }
    }

    companion object {
        /** The running application, set when it is created. */
        lateinit var instance: SportsApp
    }
}
