/*
 * Widget that restarts the system UI process on tap. The click is delivered as a broadcast to this
 * provider with a custom action. onReceive then builds a ShellCommand from "su" and "killall
 * com.android.systemui" and runs it. Unlike the other providers here, it passes two arguments
 * instead of one command line.
 */
package com.zallazo.quickreboot.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zallazo.quickreboot.R;

import zallazo.ShellCommand;

public class SystemUI extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();
        if ("myButtonStart".equals(action)) {
            // Bizim butona tıklandı, işlemleri başlat
            ShellCommand.create("su", "killall com.android.systemui").run();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each widget id gets its own RemoteViews, but all of them share one click PendingIntent.
        for (int appWidgetId : appWidgetIds) {
                // Get the layout for the App Widget and attach an on-click listener
                // to the button
            RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_system_ui);
                
			Intent intent = new Intent(context, SystemUI.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Wrap the intent as a PendingIntent
			PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent configIntent = new Intent(context,this.getClass());
			configIntent.setAction("myButtonStart");
			PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0,configIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.widgetRebootDeneme, configPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
        // The base onUpdate is called only after every widget has been updated.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
