/*
 * Robolectric tests that bind widget 11 to the 2x1 provider, open the settings activity for it,
 * and drive its pages through their fragments and preferences. Each test checks where an edit
 * lands: the edit copy, the top preview or, after save, the home widget's own preferences and the
 * views the shadow widget manager holds. The pro paths cover proceeding without pro, a failed
 * purchase, cancelling the dialog and an owned pro version switched on through the billing
 * service.
 */
package com.nordafen.miwidgets.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.View;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.impl.ClockWidget2x1;
import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.preference.ColorPreference;
import com.nordafen.preference.FlagsListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

/**
 * The settings screen, started as the widget's configure activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockSettingsActivityTest {

    private static final int ID = 11;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ClockSettingsActivity> controller;
    private ClockSettingsActivity activity;

    @Before
    public void open() {
        // Binds id 11 to the 2x1 provider in the shadow manager, so the widget exists when its
        // settings open.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(ID, new ComponentName(app, ClockWidget2x1.class));
        // setup runs create, start and resume, so pages and the preview exist before each test.
        controller = Robolectric.buildActivity(ClockSettingsActivity.class,
                new Intent(app, ClockSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ID)).setup();
        activity = controller.get();
        // Runs posted main-looper work, such as fragment transactions, before a test looks for
        // pages.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of that type; fails the test when the pager has not
     * created it.
     */
    private <T> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type);
    }

    @SuppressWarnings("unchecked")
    private <T> T pref(Class<? extends PreferenceFragmentCompat> page, String key) {
        // The unchecked cast lets callers assign to any preference type; a wrong type fails at the
        // assignment.
        return (T) page(page).findPreference(key);
    }

    private TextView preview(int id) {
        // Searches only the preview frame, so same ids inside the style list cannot match.
        return (TextView) activity.findViewById(R.id.preview).findViewById(id);
    }

    private ClockWidget home() {
        // A new instance reads the home widget's file, never the edit copy.
        return new ClockWidget(app, ID, null);
    }

    @Test
    public void showsSixTabsUnderThePreview() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Six pages, the time in the preview, and a cancel result already set before any save.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText());
        assertEquals("Advanced", tabs.getTabAt(5).getText());
        assertNotNull(preview(R.id.timeHours));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void pickingAStyleResetsItAndUpdatesThePages() {
        // A stored textFlags first, so the test can see that picking a style removes it.
        activity.getSharedPreferences().edit().putInt("textFlags", 0).commit();
        // Position 1 is the second style; the click commits its styleId and drops textFlags.
        page(StylePrefsFragment.class).getListView().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        ClockWidget settings = (ClockWidget) activity.getEditWidget();
        assertEquals(Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT, settings.getStyle().widgetId);
        // The preview is redrawn through the preference listener and shows the light style's text
        // colour.
        assertEquals(0xFF212121, preview(R.id.timeHours).getCurrentTextColor());

        for (String key : new String[] {"color0", "color2", "color3", "color4", "color9", "color10"}) {
            ColorPreference color = pref(ColorPrefsFragment.class, key);
            // Each colour preference shows the style's own colour for its index, taken from the
            // key's digits after "color".
            assertEquals(String.format("#%08X", settings.getColor(Integer.parseInt(key.substring(5)), settings.getStyle(), true)), color.getText());
        }
        assertEquals("#CCFFFFFF", ((ColorPreference) pref(ColorPrefsFragment.class, "color0")).getText());
        // Colour indices the light style does not use get no preference.
        for (String key : new String[] {"color1", "color5", "color8", "color11", "color12"}) {
            assertNull(pref(ColorPrefsFragment.class, key));
        }
        for (String key : new String[] {"textFlagsDate", "textFlagsDayOfWeek", "textFlags24H", "textFlagsHours", "textFlagsMinutes"}) {
            assertNotNull(pref(TextStylesPrefsFragment.class, key));
        }
        assertNull(pref(TextStylesPrefsFragment.class, "textFlagsTime"));
        // With textFlags gone, the date list reads the style's default bits.
        assertEquals(Collections.singleton("0"), ((FlagsListPreference) pref(TextStylesPrefsFragment.class, "textFlagsDate")).getValues());
        // False proves textFlags was removed and options were never stored.
        assertFalse(settings.hasChanges(settings.getStyle()));
    }

    @Test
    public void aTypedColourIsStoredAndAMalformedOneRefused() {
        ColorPreference color = pref(ColorPrefsFragment.class, "color2");
        color.setText("#FF2040A0");
        assertEquals(0xFF2040A0, activity.getSharedPreferences().getInt("color2", 0));
        // A malformed colour is refused, so the stored int and shown text stay.
        color.setText("blue");
        assertEquals(0xFF2040A0, activity.getSharedPreferences().getInt("color2", 0));
        assertEquals("#FF2040A0", color.getText());
        // Recreating passes saved state, so onCreate skips refilling the copy and the typed colour
        // survives.
        activity = controller.recreate().get();
        assertEquals("#FF2040A0", ((ColorPreference) pref(ColorPrefsFragment.class, "color2")).getText());
    }

    @Test
    public void textStylesAppearanceAndResetReachThePreview() {
        FlagsListPreference hours = pref(TextStylesPrefsFragment.class, "textFlagsHours");
        hours.setValues(Collections.singleton("1"));
        // The hours bits at shift 8 now hold 2, italic, while the lower bits keep the default 5.
        assertEquals(5 | 2 << 8, activity.getSharedPreferences().getInt("textFlags", 0));

        FlagsListPreference time = pref(AppearancePrefsFragment.class, "optionsTime");
        // Keeping only entry 0 of the time options hides the minutes in the preview.
        time.setValues(Collections.singleton("0"));
        ListPreference effect = pref(AppearancePrefsFragment.class, "textEffect");
        // Effect 2 picks the third layout, which gives the text a shadow.
        effect.setValue("2");
        assertEquals(View.GONE, preview(R.id.timeMinutes).getVisibility());
        assertTrue(preview(R.id.timeHours).getShadowRadius() > 0);

        ((Preference) pref(AppearancePrefsFragment.class, "resetAppearance")).performClick();
        // resetAppearance removed options and textEffect, so the preview is back to the style's
        // fields and the plain layout.
        assertEquals(View.VISIBLE, preview(R.id.timeMinutes).getVisibility());
        assertEquals(0f, preview(R.id.timeHours).getShadowRadius(), 0f);
        // Both time entries are selected again, read from the style's visibility mask.
        assertEquals(new HashSet<String>(Arrays.asList("0", "1")), ((FlagsListPreference) pref(AppearancePrefsFragment.class, "optionsTime")).getValues());
    }

    @Test
    public void saveMovesTheSettingsToTheHomeWidget() {
        ((SwitchPreferenceCompat) pref(MainPrefsFragment.class, "clockAuto24H")).setChecked(false);
        ((EditTextPreference) pref(AdvancedPrefsFragment.class, "clockDateFormatShort")).setText("yyyy");
        ((SwitchPreferenceCompat) pref(AdvancedPrefsFragment.class, "sizeLocked")).setChecked(true);
        // These settings pass the pro check at once, so save finishes without a dialog.
        activity.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // sizeLocked reached the home file, so the copy was moved.
        assertTrue(home().isSizeLocked());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        // The date format yyyy shows just the current year on the home widget.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) widget.findViewById(R.id.date)).getText().toString());
        // Hours take two characters and the am/pm view is gone.
        assertEquals(2, ((TextView) widget.findViewById(R.id.timeHours)).getText().length());
        assertEquals(View.GONE, widget.findViewById(R.id.ampm).getVisibility());
    }

    @Test
    public void backLeavesTheHomeWidgetAsItWas() {
        ((ColorPreference) pref(ColorPrefsFragment.class, "color2")).setText("#FF2040A0");
        // Back finishes with the cancel set in onCreate, and nothing is copied into the home file.
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(home().getPreferences().contains("color2"));
    }

    /**
     * A custom colour makes save stop at the pro dialog instead of finishing; the dialog is
     * returned for the test.
     */
    private AlertDialog saveCustomised() {
        ((ColorPreference) pref(ColorPrefsFragment.class, "color2")).setText("#FF2040A0");
        activity.findViewById(R.id.save).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void proceedWithoutProDropsTheCustomisationsAndSaves() {
        AlertDialog dialog = saveCustomised();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The positive button proceeds without pro.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved settings keep the style's defaults and lack the custom colour.
        assertFalse(home().hasChanges(home().getStyle()));
        assertFalse(home().getPreferences().contains("color2"));
    }

    @Test
    public void aFailedPurchaseOrBackingOutStays() {
        // The negative button tries a purchase, which fails while pro is not owned and shows a
        // toast.
        saveCustomised().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        // Cancelling the dialog also keeps the screen open and the home file untouched.
        saveCustomised().cancel();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(home().getPreferences().contains("color2"));
    }

    @Test
    public void withProTheCustomisedSettingsAreSaved() {
        // Pro is marked as owned, and the finally block resets it so other tests see it unowned.
        BillingService.setPurchasedForTest(true);
        try {
            // With pro owned, the check passes and save finishes without a button press.
            saveCustomised();
        } finally {
            BillingService.setPurchasedForTest(false);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The custom colour reached the home file.
        assertEquals(0xFF2040A0, home().getPreferences().getInt("color2", 0));
    }
}
