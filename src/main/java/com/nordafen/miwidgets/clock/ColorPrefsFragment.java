/*
 * Shows only the color pickers the current style uses. When the view is created and whenever the
 * styleId preference changes, each color slot is checked against a style flag. If the style lacks
 * the flag, the preference is taken off the screen and parked in colorPrefs. Otherwise it gets the
 * style's default and current color and, if it was parked, is put back. The listener is registered
 * on the provider's shared preferences in onCreateView and removed in onDestroyView, so these
 * updates only run while the view exists.
 */
package com.nordafen.miwidgets.clock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.WidgetPrefsFragment;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.preference.ColorPreference;

import java.util.HashMap;
import java.util.Map;

public final class ColorPrefsFragment extends WidgetPrefsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Color preferences taken off the screen, keyed by color index, so a later style that uses
     * them can restore the same objects.
     */
    private Map<Integer,ColorPreference> colorPrefs = new HashMap<Integer, ColorPreference>();

    /**
     * A preference missing from the screen is looked up in colorPrefs instead, and reattach
     * records that it must be added back rather than removed. If it is neither on screen nor
     * parked, nothing happens.
     */
    private void updateColorPref(PreferenceScreen rootView, Style style, int index, int flag) {
        boolean reattach = false;
        ColorPreference pref = (ColorPreference) rootView.findPreference("color" + index);
        if (null == pref) {
            reattach = true;
            pref = colorPrefs.remove(index);
        }
        if (null != pref) {
            // Hidden and already parked: removal from the screen is skipped and the preference is
            // just put back in the map it came from.
            if (!style.hasFlag(flag)) {
                if (!reattach) {
                    rootView.removePreference(pref);
                }
                // Add it to the dictionary
                colorPrefs.put(index, pref);
            } else {
                // Both colors are reread for the new style, so a preference that stays visible
                // across a style switch is refreshed too.
                pref.defaultColor = widget.getColor(index, style, true);
                pref.setColor(widget.getColor(index, style, false));
                if (reattach) {
                    rootView.addPreference(pref);
                }
            }
        }
    }

    /**
     * Color index n uses flag 1 << (n - 1), e.g. index 11 uses 1024; index 0, the background, shows
     * with every style. Hidden preferences are added back in the order of these calls.
     */
    private void updateColorPrefs(PreferenceScreen rootView, Style style) {
        updateColorPref(rootView, style, 0, -1);
        updateColorPref(rootView, style, 1, Style.MASK_TIME);
        updateColorPref(rootView, style, 2, Style.MASK_DATE);
        updateColorPref(rootView, style, 11, Style.MASK_DAY);
        updateColorPref(rootView, style, 12, Style.MASK_MONTH);
        updateColorPref(rootView, style, 3, Style.MASK_DAY_OF_WEEK);
        updateColorPref(rootView, style, 4, Style.MASK_AMPM);
        // Slots 5 to 8 use literal flags, e.g. slot 5 gets 1 << 4 = 16 and slot 8 gets 1 << 7 =
        // 128.
        updateColorPref(rootView, style, 5, 16);
        updateColorPref(rootView, style, 6, 32);
        updateColorPref(rootView, style, 7, 64);
        updateColorPref(rootView, style, 8, 128);
        updateColorPref(rootView, style, 9, Style.MASK_TIME_HOURS);
        updateColorPref(rootView, style, 10, Style.MASK_TIME_MINUTES);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the preference screen in super.onCreateView, so filtering must
        // come after it; a null view skips both the filtering and the listener registration.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (null != result) {
            if (null != widget) {
                // With no widget, every color preference keeps its XML state until a styleId
                // change arrives while a widget is present.
                this.updateColorPrefs(this.getPreferenceScreen(), widget.getStyle());
            }
            // Listen to style changes
            provider.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        return result;
    }

    @Override
    public final void onDestroyView() {
        // Stop listening to style changes
        provider.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored, since only styleId changes which slots apply.
        if (null != this.widget && "styleId".equals(key)) {
            // Reorganize the preferences hierarchy.
            this.updateColorPrefs(this.getPreferenceScreen(), this.widget.getStyle());
        }
    }

    @Override
    protected final void loadPreferences() {
        // Inflates the full color list; updateColorPrefs hides those the style does not use.
        addPreferencesFromResource(R.xml.clock_prefs_colors);
    }
}
