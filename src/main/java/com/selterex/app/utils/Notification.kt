package com.selterex.app.utils

import android.widget.Toast
import com.selterex.app.SportsApp

/** Short messages to the user, shown as toasts; an empty message shows nothing. */
object Notification {

    fun show(message: String) {
        toast(message, Toast.LENGTH_SHORT)
    }

    /** Errors stay on screen longer. */
    fun showError(message: String) {
        toast(message, Toast.LENGTH_LONG)
    }

    private fun toast(message: String, duration: Int) {
        if (message.isNotEmpty()) {
            // Uses the application context, so a toast can show without an activity.
            Toast.makeText(SportsApp.instance, message, duration).show()
        }
    }
}
