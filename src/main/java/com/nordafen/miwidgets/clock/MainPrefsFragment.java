/*
 * Fills the main settings page by inflating the clock_prefs_main XML resource whenever the base
 * fragment calls loadPreferences.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.WidgetPrefsFragment;

public final class MainPrefsFragment extends WidgetPrefsFragment {
    @Override
    protected final void loadPreferences() {
        addPreferencesFromResource(R.xml.clock_prefs_main);
    }
}
