package com.selterex.library.base.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import timber.log.Timber

/**
 * Runs [action] on the main thread every [intervalMillis] while [lifecycle] is resumed: first
 * [startDelayMillis] after each resume, then at the interval; a pause stops it. Add it to the
 * lifecycle as an observer.
 */
class LifecycleTimer(
    private val lifecycle: Lifecycle,
    private val name: String,
    private val intervalMillis: Long,
    private val startDelayMillis: Int,
    private val action: () -> Unit,
) : DefaultLifecycleObserver {

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            // A tick already queued when the lifecycle leaves RESUMED ends here without reposting.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
            Timber.d("timer $name")
            action()
            // Reposts only after the action returns, so the interval runs from the end of one
            // action to the start of the next.
            handler.postDelayed(this, intervalMillis)
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Clears any pending tick first, so repeated resumes never start a second chain of ticks.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, startDelayMillis.toLong())
    }

    override fun onPause(owner: LifecycleOwner) {
        handler.removeCallbacks(tick)
    }
}
