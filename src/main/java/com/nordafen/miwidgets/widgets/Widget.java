/*
 * Minimal view of a widget for the settings screen: its preferences.
 */
package com.nordafen.miwidgets.widgets;

import android.content.SharedPreferences;

/**
 * What the settings screen calls on a widget.
 */
public interface Widget
{
	SharedPreferences getPreferences();
}
