/*
 * Wraps one widget's private SharedPreferences file and a single lazily created editor: callers
 * chain writes on it, then save or commit flushes it. copyFrom rewrites one file from another,
 * value type by value type, which seeds the settings screen's edit copy and later moves it back.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetKind;

import java.util.Map;
import java.util.Set;

/**
 * The stored settings of one widget: a SharedPreferences file named by the prefix and the widget
 * id, and "." with the entity id when there is one (e.g. "CLOCK.1.42.edit").
 */
public class WidgetInstance implements Widget
{
	public final WidgetKind kind;
	public final int widgetId;
	public final String name;
	protected Context context;
	protected SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public WidgetInstance(Context context, String prefix, WidgetKind kind, int widgetId, String entityId)
	{
		this.kind = kind;
		this.widgetId = widgetId;
		// The name is also the file name, so equal prefix, id and entity always share one store.
		name = prefix + widgetId + (entityId == null ? "" : "." + entityId);
		this.context = context;
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Binds the instance to another context.
	 */
	public void attachContext(Context context)
	{
		this.context = context;
		// Re-fetches the same named file through the new context.
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public SharedPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * The one pending editor, written by save() or commit().
	 */
	public SharedPreferences.Editor editor()
	{
		// Shared by all callers, so writes from separate calls, such as putInt and resetStyle,
		// land in one batch.
		if (editor == null)
			editor = preferences.edit();
		return editor;
	}

	public void save()
	{
		// apply writes in the background; commit below blocks until stored.
		editor().apply();
		// Cleared so the next edit starts a new batch.
		editor = null;
	}

	public void commit()
	{
		editor().commit();
		editor = null;
	}

	public void delete()
	{
		// The pending batch is dropped first so it can never write back into the cleared file.
		editor = null;
		preferences.edit().clear().commit();
	}

	/**
	 * Replaces this instance's values by the source's; move also deletes the source.
	 */
	@SuppressWarnings("unchecked")
	public void copyFrom(WidgetInstance source, boolean move)
	{
		// An editor's clear takes effect before its puts, so keys missing from the source vanish
		// and the rest are replaced.
		SharedPreferences.Editor editor = editor().clear();
		for (Map.Entry<String, ?> entry : source.preferences.getAll().entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			// Each value is written back with the type it was read with; anything unmatched is
			// cast to String.
			if (value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if (value instanceof Float)
				editor.putFloat(key, (Float) value);
			else if (value instanceof Long)
				editor.putLong(key, (Long) value);
			else if (value instanceof Set)
				editor.putStringSet(key, (Set<String>) value);
			else
				editor.putString(key, (String) value);
		}
		// Committed before the source is deleted, so the values are stored before their other copy
		// goes.
		commit();
		if (move)
			source.delete();
	}

	/**
	 * Stores the widget's size in dp, unless the size is locked.
	 */
	public WidgetInstance setSize(int minWidth, int maxWidth, int minHeight, int maxHeight)
	{
		if (!isSizeLocked())
			editor().putInt("minWidth", minWidth).putInt("maxWidth", maxWidth)
					.putInt("minHeight", minHeight).putInt("maxHeight", maxHeight);
		return this;
	}

	public boolean isSizeLocked()
	{
		return preferences.getBoolean("sizeLocked", false);
	}

	/**
	 * True when the style has the field and the options show it. Small previews show the style's
	 * own options.
	 */
	public boolean hasOption(Style style, int mask, boolean small)
	{
		int options = small ? style.visibilityMask : preferences.getInt("options", style.visibilityMask);
		// Both must hold, e.g. mask 4 shows with options 5 (binary 101) and hides with options 3
		// (binary 011).
		return style.hasFlag(mask) && (options & mask) != 0;
	}
}
