/*
 * Style lookup plus colour, text-style and effect reads over the stored settings. Each read takes
 * the style's default when small is set or nothing is stored. Subclasses supply the style list,
 * the default id and the pro check.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetKind;

/**
 * A widget's settings as the settings screen edits them: its style, colours, text styles and the
 * pro check. Small previews show a style's own defaults.
 */
public abstract class WidgetSettings extends WidgetInstance
{
	public enum Result { OK, PENDING, FAILED }

	public interface ResultCallback
	{
		void onResult(Result result);
	}

	public WidgetSettings(Context context, String prefix, WidgetKind kind, int widgetId, String entityId)
	{
		super(context, prefix, kind, widgetId, entityId);
	}

	public abstract Style getStyleAt(int position);

	public abstract int getDefaultStyleId();

	/**
	 * OK or FAILED at once, or PENDING when the callback answers later.
	 */
	public abstract Result checkProAccess(BaseActivity activity, ResultCallback callback);

	public abstract void dismissDialog();

	/**
	 * The style of styleId; an id that no style has throws IndexOutOfBoundsException.
	 */
	public Style getStyle()
	{
		int styleId = preferences.getInt("styleId", getDefaultStyleId());
		// Unbounded: the loop ends only on a match or when getStyleAt throws.
		for (int position = 0; ; position++)
		{
			Style style = getStyleAt(position);
			if (style.widgetId == styleId)
				return style;
		}
	}

	public int getColor(int index, Style style, boolean useDefault)
	{
		return getTextColor(context, index, style, useDefault);
	}

	/**
	 * The stored color, or the style's (0 where it has none).
	 */
	public int getTextColor(Context context, int index, Style style, boolean small)
	{
		// A colour resource of 0 or an index past the style's array means no colour, e.g. index 5
		// with three colours yields 0.
		int color = index < style.colors.length && style.colors[index] != 0
				? context.getResources().getColor(style.colors[index]) : 0;
		// Small previews ignore stored colours, so each style shows its own.
		return small ? color : preferences.getInt("color" + index, color);
	}

	public int getFlags(Style style, boolean small)
	{
		return small ? style.defaultFlags : preferences.getInt("textFlags", style.defaultFlags);
	}

	/**
	 * The Typeface style of the field at shift: bit 0 bold, bit 1 italic.
	 */
	public int getTextStyle(Style style, int shift, boolean small)
	{
		// Shift binds tighter than &, so this is (flags >> shift) & 3, e.g. flags 5 | 2 << 8 at
		// shift 8 gives 2, italic.
		return getFlags(style, small) >> shift & 3;
	}

	/**
	 * Index of style.layouts: plain, outline or shadow.
	 */
	public int getTextEffect()
	{
		// Stored as a string; missing means 0.
		return Integer.parseInt(preferences.getString("textEffect", "0"));
	}

	/**
	 * True when the options or text styles differ from the style's.
	 */
	protected boolean hasChanges(Style style)
	{
		return preferences.getInt("options", style.visibilityMask) != style.visibilityMask
				|| getFlags(style, false) != style.defaultFlags;
	}

	public WidgetSettings resetAll()
	{
		// Reset methods only queue removals on the pending editor; the caller commits.
		editor().remove("options").remove("textFlags");
		return this;
	}

	public WidgetSettings resetStyle()
	{
		editor().remove("textFlags");
		return this;
	}

	public WidgetSettings resetAppearance()
	{
		editor().remove("options").remove("textEffect");
		return this;
	}
}
