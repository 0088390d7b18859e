/*
 * App widget provider that, on every update, gives each widget id the widget_home layout. Tapping
 * the widget_icon view then starts this app's own launcher activity.
 */
package jp.co.evbelio.android.plus_theme;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * ホーム画面ウィジェット。タップでこのアプリの起動画面を開く。
 */
public class HomeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // One PendingIntent with request code 0 is shared by all ids. FLAG_UPDATE_CURRENT
        // refreshes an existing one instead of making another, and FLAG_IMMUTABLE keeps whoever
        // fires it from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_home);
            views.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
