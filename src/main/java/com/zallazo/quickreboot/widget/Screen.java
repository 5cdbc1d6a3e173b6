/*
 * Widget provider that acts as a screen power key. Its button sends a broadcast back here, and
 * onReceive runs the shell command "input keyevent KEYCODE_POWER", which injects a power key
 * press. onUpdate uses the widget_screen layout and wires the shared button id for each instance.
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

public class Screen extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();
        // Any broadcast without this action, including system widget updates, skips the command.
        if ("myButtonStart".equals(action)) {
            // Bizim butona tıklandı, işlemleri başlat
            ShellCommand.create("input keyevent KEYCODE_POWER").run();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	for (int appWidgetId : appWidgetIds) {


			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_screen);

			Intent intent = new Intent(context, Screen.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Wrap the intent as a PendingIntent
			PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Intent configIntent = new Intent(context,this.getClass());
			configIntent.setAction("myButtonStart");
			PendingIntent configPendingIntent = PendingIntent.getBroadcast(context, 0,configIntent, 0);
			// The button id widgetRebootDeneme is the same one every provider in this package
			// binds, whatever its layout.
			updateViews.setOnClickPendingIntent(R.id.widgetRebootDeneme, configPendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
