/*
 * Base preference page that points its PreferenceManager at the edit copy's file before a subclass
 * loads its preferences, so every edit lands in the copy.
 */
package com.nordafen.miwidgets.widgets;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * A page of the settings screen: its preferences are those of the widget's edit copy.
 */
public abstract class WidgetPrefsFragment extends PreferenceFragmentCompat
{
	protected WidgetSettings widget;
	protected SettingsScreen provider;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		provider = (SettingsScreen) getActivity();
		widget = provider.settings;
		// Must come before loadPreferences, or the inflated preferences would bind to the default
		// file.
		getPreferenceManager().setSharedPreferencesName(widget.name);
		loadPreferences();
	}

	protected abstract void loadPreferences();

	/**
	 * The "resetAppearance" action resets the widget's appearance and shows the page again.
	 */
	@Override
	public boolean onPreferenceTreeClick(Preference preference)
	{
		if (!"resetAppearance".equals(preference.getKey()))
			return super.onPreferenceTreeClick(preference);
		// Committed before reloading, so the rebuilt preferences read the style's values.
		widget.resetAppearance().commit();
		// Emptied first so reloading does not add a second set of the same keys.
		getPreferenceScreen().removeAll();
		loadPreferences();
		return true;
	}
}
