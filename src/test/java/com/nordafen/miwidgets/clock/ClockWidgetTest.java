/*
 * Drives the clock widget through Robolectric in the same way the home screen does. Widget ids are
 * bound in the shadow AppWidgetManager, and update, options-changed, deleted and restored
 * broadcasts go to a size-specific provider class. The main looper is idled after each broadcast,
 * and the test then reads the views the manager holds for that id. Per-widget settings live in the
 * SharedPreferences reached through ClockWidget. A test changes a key there and then places or
 * resends again to see the effect. Each test uses its own widget ids.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.impl.ClockWidget2x1;
import com.nordafen.miwidgets.clock.impl.ClockWidget4x4;
import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The home-screen widget, driven through its receivers as the home screen drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * Binds the id to the provider class before broadcasting so the shadow manager has a widget
     * record to update. It returns the inflated form of the RemoteViews last pushed for that id.
     * Calling it again on a bound id re-renders with the current preferences.
     */
    private View place(int id, Class<?> size) {
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, size));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}), size);
        return shadowOf(manager).getViewFor(id);
    }

    /**
     * setComponent makes the broadcast explicit to one provider. Idling the main looper runs its
     * receiver before the caller reads any state.
     */
    private void send(Intent intent, Class<?> size) {
        app.sendBroadcast(intent.setComponent(new ComponentName(app, size)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView text(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    /**
     * Built only to reach the preferences and style stored for that id; the null third argument is
     * passed as is.
     */
    private static ClockWidget widget(int id) {
        return new ClockWidget(RuntimeEnvironment.getApplication(), id, null);
    }

    @Test
    public void updateShowsTheTimeInTheStylesColours() {
        Date before = new Date();
        View view = place(1, ClockWidget2x1.class);
        String hours = text(view, R.id.timeHours).getText().toString();
        String format = DateFormat.is24HourFormat(app) ? "kk" : "hh";
        // Tolerates a minute or hour rollover during placement: if the hours differ from the time
        // taken before, they must match the time after. "kk" is the 24-hour pattern and "hh" is
        // the 12-hour one.
        if (!hours.equals(DateFormat.format(format, before).toString())) {
            assertEquals(DateFormat.format(format, new Date()).toString(), hours);
        }
        // The default style gives white hours, red minutes and a black background at 0x99 alpha.
        assertEquals(0xFFFFFFFF, text(view, R.id.timeHours).getCurrentTextColor());
        assertEquals(0xFFC62828, text(view, R.id.timeMinutes).getCurrentTextColor());
        assertEquals(0x99000000, ((ColorDrawable) view.findViewById(R.id.root).getBackground()).getColor());

        // Storing the light style under the same id and placing again must switch to dark text on
        // a 0xCC white background.
        widget(1).getPreferences().edit().putInt("styleId", Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT).commit();
        view = place(1, ClockWidget2x1.class);
        assertEquals(0xFF212121, text(view, R.id.timeHours).getCurrentTextColor());
        assertEquals(0xCCFFFFFF, ((ColorDrawable) view.findViewById(R.id.root).getBackground()).getColor());
    }

    @Test
    public void rendersAKnownTimeIn12And24HourMode() {
        ClockWidget widget = widget(2);
        Style style = widget.getStyle();
        // Calendar months start at 0, so 11 is December. The hour 21 in 12-hour mode must render
        // as "09" with "PM".
        Date date = new GregorianCalendar(2026, 11, 14, 21, 5).getTime();
        // With both flags false the result is 12-hour. Switching only clockUse24H to true below
        // yields "21" and hides the am/pm view.
        widget.getPreferences().edit().putBoolean("clockAuto24H", false).putBoolean("clockUse24H", false).commit();
        View view = render(widget, style, date);
        assertEquals("09", text(view, R.id.timeHours).getText().toString());
        assertEquals("05", text(view, R.id.timeMinutes).getText().toString());
        assertEquals("PM", text(view, R.id.ampm).getText().toString());
        assertEquals("DEC 14", text(view, R.id.date).getText().toString());
        assertEquals("MON", text(view, R.id.dayOfWeek).getText().toString());
        // The minutes spacer must be three quarters of the hours text size, to within 0.01.
        assertEquals(0.75f * text(view, R.id.timeHours).getTextSize(), text(view, R.id.minutesSpacer).getTextSize(), 0.01f);

        widget.getPreferences().edit().putBoolean("clockUse24H", true).commit();
        view = render(widget, style, date);
        assertEquals("21", text(view, R.id.timeHours).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.ampm).getVisibility());
    }

    /**
     * Skips broadcasts and the clock. It fills a RemoteViews for the style's first layout through
     * the style's renderer at a fixed date. It then inflates the result into a throwaway
     * FrameLayout so the text can be read.
     */
    private View render(ClockWidget widget, Style style, Date date) {
        WidgetViews views = new WidgetViews(new RemoteViews(app.getPackageName(), style.layouts[0]));
        style.renderer.render(app, widget, style, false, views, date);
        return views.views.apply(app, new FrameLayout(app));
    }

    @Test
    public void tickComesAtTheNextMinuteAndRefreshesEverySize() {
        place(3, ClockWidget2x1.class);
        place(4, ClockWidget4x4.class);
        long now = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        // The tick must fall at the next whole minute. For example, now = 125,000 ms gives (2 + 1)
        // × 60000 = 180,000. The 60000 delta allows the minute to roll over between placement and
        // this read. The next line still requires an exact minute boundary.
        assertEquals((now / 60000 + 1) * 60000, tick.getTriggerAtMs(), 60000);
        assertEquals(0, tick.getTriggerAtMs() % 60000);

        widget(3).getPreferences().edit().putInt("styleId", Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT).commit();
        widget(4).getPreferences().edit().putInt("styleId", Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT).commit();
        // Firing this single alarm must re-render both the 2x1 and the 4x4 widget in the newly
        // stored style.
        alarms.fireAlarm(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF212121, text(shadowOf(manager).getViewFor(3), R.id.timeHours).getCurrentTextColor());
        assertEquals(0xFF212121, text(shadowOf(manager).getViewFor(4), R.id.timeHours).getCurrentTextColor());
    }

    /**
     * Min and max are set equal so the widget sees a single size. Returns the hours text size
     * after the re-render.
     */
    private float resize(int id, int width, int height) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options), ClockWidget2x1.class);
        return text(shadowOf(manager).getViewFor(id), R.id.timeHours).getTextSize();
    }

    @Test
    public void resizeStoresTheSizeAndScalesTheTextUnlessLocked() {
        place(5, ClockWidget2x1.class);
        float small = resize(5, 110, 40);
        float large = resize(5, 250, 250);
        // Resizing stores the reported size, here minHeight 250 from the last resize, and the text
        // size must change with it.
        assertEquals(250, widget(5).getPreferences().getInt("minHeight", -1));
        assertNotEquals(small, large, 0.1f);

        // While sizeLocked is true, shrinking back to 110×40 must keep the large text size, and
        // the stored minWidth must stay 250.
        widget(5).getPreferences().edit().putBoolean("sizeLocked", true).commit();
        assertEquals(large, resize(5, 110, 40), 0.1f);
        assertEquals(250, widget(5).getPreferences().getInt("minWidth", -1));
    }

    @Test
    public void deleteDropsTheSettingsAndRestoreMovesThem() {
        widget(6).getPreferences().edit().putInt("color2", 1).commit();
        widget(7).getPreferences().edit().putInt("color2", 2).commit();
        // Deleting id 6 must clear every preference it had, while id 7 keeps its own.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6), ClockWidget2x1.class);
        assertEquals(0, widget(6).getPreferences().getAll().size());

        // Id 8 is bound before the restore. The broadcast maps old id 7 to new id 8, so 7's color2
        // value of 2 must appear under 8 and 7 must be left empty.
        shadowOf(manager).bindAppWidgetId(8, new ComponentName(app, ClockWidget2x1.class));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[] {7})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {8}), ClockWidget2x1.class);
        assertEquals(2, widget(8).getPreferences().getInt("color2", 0));
        assertEquals(0, widget(7).getPreferences().getAll().size());
    }

    @Test
    public void tapOpensTheAlarmsOrTheSettings() {
        place(9, ClockWidget2x1.class).findViewById(R.id.root).performClick();
        // By default a tap on the root starts the show-alarms action. getNextStartedActivity
        // consumes that start, so the later call sees only the second one.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        // With clockOnClick false, re-placing rebinds the click. The tap must then open
        // ClockSettingsActivity with widget id 9 in its extras.
        widget(9).getPreferences().edit().putBoolean("clockOnClick", false).commit();
        place(9, ClockWidget2x1.class).findViewById(R.id.root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClockSettingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
