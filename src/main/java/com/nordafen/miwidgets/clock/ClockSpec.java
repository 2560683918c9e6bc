/*
 * Static entry points for clock widgets. A provider, registered once per process, supplies
 * component names, widget ids and styles, and every helper here reads it, so none may run before
 * registration. A home-screen update builds a ClockWidget for the id, renders RemoteViews,
 * attaches a click intent and pushes the result to the widget manager. Settings previews call
 * render directly with small set. Rendering picks the layout by text effect and lets the style's
 * renderer fill it, then scales the measured content to the stored widget size and renders again
 * when that changed the sizes.
 */
package com.nordafen.miwidgets.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetViews;
import com.nordafen.miwidgets.widgets.WidgetSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The clock widgets of this app, as the registered provider describes them (sizes, widget ids,
 * styles), and how a clock widget is drawn.
 */
public abstract class ClockSpec {

    public interface ClockSpecProvider {
        void initialize(Context applicationContext);

        ComponentName[] getComponentNames();

        int[] getWidgetIds();

        Map<Integer, Style> getStyles();
    }

    /**
     * Set by the implementation's register().
     */
    public static ClockSpecProvider provider;

    public static final Styles STYLES = new Styles();

    /**
     * The provider's styles in the order of its widget ids.
     */
    public static final class Styles {
        public final int[] getStyleIds() {
            return provider.getWidgetIds();
        }

        public final List<Style> getStyles() {
            List<Style> styles = new ArrayList<Style>();
            for (int id : getStyleIds()) {
                // Ids missing from the style map add null entries, so the list is always as long
                // as the id array the style page counts.
                styles.add(provider.getStyles().get(id));
            }
            return styles;
        }
    }

    public static int[] getSupportedIds(Context context) {
        provider.initialize(context.getApplicationContext());
        return provider.getWidgetIds();
    }

    public static void updateWidget(Context context, int widgetId) {
        // Reads the home widget's own stored settings (no entity id) and draws them.
        updateWidget(context, new ClockWidget(context, widgetId, null));
    }

    /**
     * Draws the home widget; a tap opens the alarms or, with clockOnClick off, its settings.
     */
    public static void updateWidget(Context context, WidgetSettings widget) {
        ClockWidget clock = (ClockWidget) widget;
        RemoteViews views = render(context, clock, clock.getStyle(), false);
        Intent intent = clock.isOnClick() ? new Intent(AlarmClock.ACTION_SHOW_ALARMS)
                : new Intent(context, ClockSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, clock.widgetId);
        // The widget id as request code keeps a separate PendingIntent per widget;
        // FLAG_UPDATE_CURRENT refreshes its extras, so widget 11's settings intent always carries
        // EXTRA_APPWIDGET_ID 11.
        views.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, clock.widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager.getInstance(context).updateAppWidget(clock.widgetId, views);
    }

    /**
     * The style's layout for the text effect, colour 0 behind it, the time now, and the texts
     * scaled to the stored size.
     */
    static RemoteViews render(Context context, ClockWidget widget, Style style, boolean small) {
        WidgetViews views = new WidgetViews(new RemoteViews(context.getPackageName(), style.layouts[widget.getTextEffect()]));
        // Colour index 0 doubles as the background; small previews take the style's colour instead
        // of the stored one.
        views.views.setInt(R.id.root, "setBackgroundColor", widget.getTextColor(context, 0, style, small));
        Date now = new Date();
        // The same Date goes to both passes, so a second render cannot show a different minute.
        style.renderer.render(context, widget, style, small, views, now);
        // Scaling records new sizes, so the renderer runs again to size the spacer from them
        if (views.applyScale(context, getScale(context, widget, views))) {
            style.renderer.render(context, widget, style, small, views, now);
        }
        return views.views;
    }

    /**
     * Fits the measured texts into the stored size; -1 when no size is known.
     */
    private static float getScale(Context context, ClockWidget widget, WidgetViews views) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = widget.getPreferences().getInt("minWidth", -1);
        int height = widget.getPreferences().getInt("minHeight", -1);
        // Measures the inflated container with the holder's specs to get the content's natural
        // size in pixels.
        views.container.measure(views.widthSpec, views.heightSpec);
        int measuredWidth = views.container.getMeasuredWidth();
        int measuredHeight = views.container.getMeasuredHeight();
        // An unknown stored size or an empty measurement would give a zero or infinite ratio, so
        // no scale is applied.
        if (width <= 0 || height <= 0 || measuredWidth == 0 || measuredHeight == 0) {
            return -1f;
        }
        // Stored sizes are dp and become pixels first; the smaller ratio keeps both sides inside.
        // E.g. 110x40 dp at density 2 over 200x100 px gives min(1.1, 0.8) = 0.8.
        return Math.min(width * density / measuredWidth, height * density / measuredHeight);
    }
}
