/*
 * Redraws the home-screen player widgets whenever the system asks for an update.
 */
package com.solteria.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** The home-screen player widget; WidgetController draws it. */
public class PlayerWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used; the controller updates all widgets of this provider at
        // once.
        new WidgetController(context).updateWidgets();
    }
}
