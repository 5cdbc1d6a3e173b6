/*
 * Robolectric tests of the five home screen widgets. Each receiver must be unexported, and a
 * widget created from its layout must show its label and send its lines to su when its button is
 * tapped; an update broadcast to a placed widget must run nothing.
 */
package com.zallazo.quickreboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallazo.quickreboot.widget.PowerOff;
import com.zallazo.quickreboot.widget.Reboot;
import com.zallazo.quickreboot.widget.Recovery;
import com.zallazo.quickreboot.widget.Screen;
import com.zallazo.quickreboot.widget.SystemUI;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends RootShellTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    @Test
    public void eachPlacedWidgetRunsItsCommandWhenTapped() throws Exception
    {
        // Each row holds the provider class, its layout, the expected label and the lines expected
        // at su in order; every layout shares the same button id.
        Object[][] cases = {
                {Reboot.class, R.layout.widget_reboot, "Reboot", List.of("reboot")},
                {PowerOff.class, R.layout.widget_poweroff, "Power off", List.of("reboot -p")},
                {Recovery.class, R.layout.widget_recovery, "Recovery", List.of("reboot recovery")},
                {Screen.class, R.layout.widget_screen, "Screen off", List.of("input keyevent KEYCODE_POWER")},
                {SystemUI.class, R.layout.widget_system_ui, "System UI", List.of("su", "killall com.android.systemui")}};
        for (Object[] widget : cases)
        {
            // Clears the log per widget, so ran() reports only this tap's lines.
            grantRootAndClearLog();
            // An unexported receiver takes no broadcasts from other apps.
            assertFalse(context.getPackageManager().getReceiverInfo(new ComponentName(context, (Class<?>) widget[0]), 0).exported);
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) widget[0], (int) widget[1]);
            TextView button = widgets.getViewFor(id).findViewById(R.id.widgetRebootDeneme);
            assertEquals(widget[2], button.getText().toString());
            button.performClick();
            // The tap is handed on through the main looper; idling runs it before ran() waits for
            // the executor.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(widget[3], ran());
        }
    }

    @Test
    public void otherBroadcastsRunNothing() throws Exception
    {
        widgets.createWidget(Reboot.class, R.layout.widget_reboot);
        // An explicit update, as when widgets refresh, must not be handled as a tap.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, Reboot.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), ran());
    }
}
