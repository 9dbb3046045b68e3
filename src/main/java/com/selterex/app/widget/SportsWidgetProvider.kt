package com.selterex.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.selterex.app.ui.activities.GameActivity
import com.sports.scores.baseball.schedule.atlanta.braves.R

/**
 * The home-screen widget: a list of today's games filled by SportsWidgetService, with an empty
 * message while there are none. Tapping a row opens GameActivity for the game id ("gid") that
 * the row's fill-in intent carries.
 */
class SportsWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Each widget gets its own RemoteViews.
            val views = RemoteViews(context.packageName, R.layout.widget_game_list)

            // The service builds the list's rows.
            views.setRemoteAdapter(R.id.widget_list, Intent(context, SportsWidgetService::class.java))
            // widget_empty shows whenever the adapter has no rows.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty)

            // The template must stay mutable so that each row's fill-in intent can add its "gid".
            val gameIntent = Intent(context, GameActivity::class.java)
            // With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent,
            // updated in place.
            val template = PendingIntent.getActivity(
                context,
                0,
                gameIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            // Rows send only a fill-in intent that is merged into this template.
            views.setPendingIntentTemplate(R.id.widget_list, template)

            // Applies layout, adapter and template to this widget.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        // A periodic update also re-reads the day's games, so the rows follow the loaded schedule.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list)
    }
}
