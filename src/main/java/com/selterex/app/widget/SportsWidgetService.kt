package com.selterex.app.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands the widget's list its rows: each list binds through a SportsRemoteViewFactory.
 */
class SportsWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The factory is given the application context rather than the service.
        return SportsRemoteViewFactory(applicationContext, intent)
    }
}
