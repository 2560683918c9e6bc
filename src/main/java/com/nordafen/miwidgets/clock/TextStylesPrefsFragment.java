/*
 * Shows text style choices only for the clock parts the current style draws, and presets each
 * visible multi-select list from the widget's flags. When the view is created and on each styleId
 * change, every FlagsListPreference is matched to a style mask. Parts the style lacks are removed
 * from the screen and parked in flagsPrefs. Parts it has get their selected values decoded from
 * widget.getFlags and are put back if they were parked. The shared-preference listener lives from
 * onCreateView to onDestroyView.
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
import com.nordafen.preference.FlagsListPreference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TextStylesPrefsFragment extends WidgetPrefsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preferences taken off the screen, keyed by preference key, so a later style that needs them
     * can restore the same objects.
     */
    private Map<String, FlagsListPreference> flagsPrefs = new HashMap<String, FlagsListPreference>();

    /**
     * Same show-or-park logic as the color page, keyed by string: a preference not on screen is
     * looked up in flagsPrefs, and reattach marks that it must be added back.
     */
    private void updateFlagsPref(PreferenceScreen rootView, Style style, String key, int flag) {
        boolean reattach = false;
        FlagsListPreference pref = (FlagsListPreference) rootView.findPreference(key);
        if (null == pref) {
            reattach = true;
            pref = flagsPrefs.remove(key);
        }
        if (null != pref) {
            if (!style.hasFlag(flag)) {
                if (!reattach) {
                    rootView.removePreference(pref);
                }
                // Add it to the dictionary
                flagsPrefs.put(key, pref);
            } else {
                int styleFlags = widget.getFlags(style, false);
                Set<String> values = new HashSet<String>();

                // The bits of the style flags that belong to this preference
                int value = (styleFlags & pref.bits.mask) >> pref.shift;
                CharSequence[] entryValues = pref.getEntryValues();
                // Only bits below entryValues.length are read; any higher bit in value selects
                // nothing.
                for (int i = 0; i < entryValues.length; i++) {
                    // Bit i of value selects entry i.
                    int flags = 1 << i;
                    if ((value & flags) != 0) {
                        // We store the string value
                        values.add(entryValues[i].toString());
                    }
                }
                // The new set replaces any earlier selection; notifyChanged then tells the
                // preference hierarchy to refresh this item's display.
                pref.setValues(values);

                pref.notifyChanged();

                // Values are set before reattaching, so the list comes back already showing the
                // selection for the new style.
                if (reattach) {
                    rootView.addPreference(pref);
                }
            }
        }
    }

    private void updateFlagsPrefs(PreferenceScreen rootView, Style style) {
        // Unlike the color page there is no entry shown for every style; each key has its own part
        // mask, and textFlags24H follows the AM/PM mask.
        updateFlagsPref(rootView, style, "textFlagsTime", Style.MASK_TIME);
        updateFlagsPref(rootView, style, "textFlagsDate", Style.MASK_DATE);
        updateFlagsPref(rootView, style, "textFlagsDay", Style.MASK_DAY);
        updateFlagsPref(rootView, style, "textFlagsMonth", Style.MASK_MONTH);
        updateFlagsPref(rootView, style, "textFlagsDayOfWeek", Style.MASK_DAY_OF_WEEK);
        updateFlagsPref(rootView, style, "textFlags24H", Style.MASK_AMPM);
        updateFlagsPref(rootView, style, "textFlagsHours", Style.MASK_TIME_HOURS);
        updateFlagsPref(rootView, style, "textFlagsMinutes", Style.MASK_TIME_MINUTES);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The update must follow super.onCreateView, which builds the screen; a null view skips
        // both the update and the listener registration.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (null != result) {
            if (null != widget) {
                this.updateFlagsPrefs(this.getPreferenceScreen(), widget.getStyle());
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
        // Changes to any other key are ignored, since only styleId changes which parts are drawn.
        if (null != this.widget && "styleId".equals(key)) {
            // Reorganize the preferences hierarchy.
            this.updateFlagsPrefs(this.getPreferenceScreen(), this.widget.getStyle());
        }
    }

    @Override
    protected final void loadPreferences() {
        // Inflates every text style list; updateFlagsPrefs hides those the style does not use.
        addPreferencesFromResource(R.xml.clock_prefs_text_styles);
    }
}
