/*
 * Writes the clock text fields of a widget's RemoteViews from a Date. bind stores the date, the
 * ClockWidget settings and the 12/24-hour and uppercase choices in fields, then visits each field
 * kind in turn. A kind is touched only if the style's visibilityMask has its flag; it is then
 * either formatted and shown or hidden, following the instance option. setTextField applies the
 * text style and color that ClockWidget looks up by style shift and color index. Subclasses call
 * bind and then adjust the same views.
 */
package com.nordafen.miwidgets.clock.impl.renderers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Renderer;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetViews;
import com.nordafen.miwidgets.widgets.WidgetInstance;

import java.util.Date;
import java.util.Locale;

public abstract class TimeTextRenderer implements Renderer
{
	/**
	 * These hold the values of the most recent bind call and are overwritten by the next one.
	 */
	protected Date date;
	protected ClockWidget settings;
	protected boolean upperCase;
	protected boolean use24Hour;

	/**
	 * A negative styleShift or colorIndex skips styling or coloring. A text style of 0 adds no span.
	 * Otherwise one StyleSpan covers the whole text.
	 */
	private static void setTextField(Context context, Style style, ClockWidget settings,
			RemoteViews digitalViews, boolean small, CharSequence text, int fieldId, int styleShift, int colorIndex)
	{
		if (styleShift >= 0)
		{
			// The value goes to StyleSpan, which takes a Typeface style such as bold or italic.
			int textStyle = settings.getTextStyle(style, styleShift, small);
			SpannableString spannableString = new SpannableString(text);
			if (textStyle != 0)
				spannableString.setSpan(new StyleSpan(textStyle), 0, text.length(), 0);
			digitalViews.setTextViewText(fieldId, spannableString);
		}
		else
		{
			digitalViews.setTextViewText(fieldId, text);
    	}

		// Coloring is independent of styling, so a field can be colored without a span and the
		// reverse.
		if (colorIndex >= 0)
		{
			digitalViews.setTextColor(fieldId,
					settings.getTextColor(context, colorIndex, style, small));
    	}
    }

	protected final void bind(Context context, WidgetInstance widgetInstance, Style style,
			boolean small, WidgetViews widgetViews, Object data)
	{
		// data must be a Date and widgetInstance a ClockWidget; anything else throws
		// ClassCastException here.
		this.date = (Date) data;
		this.settings = (ClockWidget) widgetInstance;
		// In auto mode the device's 12/24-hour system setting wins over the stored choice.
		if (settings.isAuto24H())
			use24Hour = DateFormat.is24HourFormat(context);
		else
			use24Hour = settings.isUse24H();
		// The uppercase option applies to the AM/PM, day, month, date and weekday texts, never to
		// the time digits.
		upperCase = widgetInstance.hasOption(style, Style.MASK_DATELINE_UPPERCASE, small);

		boolean hasDayOfWeek = style.hasFlag(Style.MASK_DAY_OF_WEEK);

		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		Locale currentLocale = configuration.locale;

		// A kind missing from the style's mask is left exactly as the layout had it, neither shown
		// nor hidden.
		if (style.hasFlag(Style.MASK_TIME))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_TIME, small))
			{
				// The TIME_AMPM option selects zero-padded hours. At 9:05 in the evening, 24-hour
				// mode gives 21:05 either way. In 12-hour mode it gives 09:05 with the option and
				// 9:05 without.
				CharSequence text = settings.hasOption(style, Style.MASK_TIME_AMPM, small) ? (use24Hour ? DateFormat.format("kk:mm", date) : DateFormat.format("hh:mm", date)) :
					(use24Hour ? DateFormat.format("k:mm", date) : DateFormat.format("h:mm", date));
				setTextField(context, style, settings, digitalViews, small, text, R.id.time, 0, 1);
				digitalViews.setViewVisibility(R.id.time, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.time, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_TIME_HOURS))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_TIME_HOURS, small))
			{
				CharSequence text = settings.hasOption(style, Style.MASK_TIME_AMPM, small) ? (use24Hour ? DateFormat.format("kk", date) : DateFormat.format("hh", date)) :
					(use24Hour ? DateFormat.format("k", date) : DateFormat.format("h", date));
				// Hours and minutes use their own style shifts and color indexes (8/9 and 10/10),
				// so each can look different from the combined time field.
				setTextField(context, style, settings, digitalViews, small, text, R.id.timeHours, 8, 9);
				digitalViews.setViewVisibility(R.id.timeHours, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.timeHours, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_TIME_MINUTES))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_TIME_MINUTES, small))
			{
				// Minutes are always two digits and do not depend on the 12/24-hour choice.
				CharSequence text = DateFormat.format("mm", date);
				setTextField(context, style, settings, digitalViews, small, text, R.id.timeMinutes, 10, 10);
				digitalViews.setViewVisibility(R.id.timeMinutes, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.timeMinutes, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_AMPM))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_AMPM, small))
			{
				// 24-hour mode has no AM/PM marker. The field is hidden unless the placeholder
				// option keeps it in place with its current content.
				if (use24Hour)
				{
					if (!settings.hasOption(style, Style.MASK_AMPM_PLACEHOLDER, small))
						digitalViews.setViewVisibility(R.id.ampm, View.GONE);
				}
				else
				{
					// placeholder mode leaves the field as it is
					if (!settings.hasOption(style, Style.MASK_AMPM_PLACEHOLDER, small))
					{
						// Pattern a yields the locale's AM/PM marker, which is uppercased here
						// when the uppercase option is on.
						CharSequence text = DateFormat.format("a", date);
						setTextField(context, style, settings, digitalViews, small, upperCase ? text.toString().toUpperCase(currentLocale) : text,
								R.id.ampm, 6, 4);
						digitalViews.setViewVisibility(R.id.ampm, View.VISIBLE);
					}
				}
			}
			else
			{
				// With the placeholder option on, even a disabled AM/PM field is left as it is
				// rather than hidden.
				if (!settings.hasOption(style, Style.MASK_AMPM_PLACEHOLDER, small))
					digitalViews.setViewVisibility(R.id.ampm, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_DAY))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_DAY, small))
			{
				// Pattern d gives the day of the month without a leading zero, so the 5th shows as
				// 5.
				CharSequence text = DateFormat.format("d", date);
				setTextField(context, style, settings, digitalViews, small, upperCase ? text.toString().toUpperCase(currentLocale) : text,
						R.id.day, 12, 11);
				digitalViews.setViewVisibility(R.id.day, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.day, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_MONTH))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_MONTH, small))
			{
				// MMM gives the abbreviated month name and MMMM the full one, for example Jan and
				// January in English.
				CharSequence month = settings.hasOption(style, Style.MASK_MONTH_SHORT, small) ? DateFormat.format("MMM", date) : DateFormat.format("MMMM", date);
				setTextField(context, style, settings, digitalViews, small, upperCase ? month.toString().toUpperCase(currentLocale) : month,
						R.id.month, 14, 12);
				digitalViews.setViewVisibility(R.id.month, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.month, View.GONE);
			}
		}

		if (style.hasFlag(Style.MASK_DATE))
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_DATE, small))
			{
				// The date carries the weekday exactly when the style has no day-of-week field.
				String dateFormat = settings.getDateFormat(currentLocale,
						settings.hasOption(style, Style.MASK_DATE_SHORT, small), !hasDayOfWeek);
				// The pattern comes from settings.getDateFormat, so its content varies with the
				// locale and the short option.
				CharSequence text = DateFormat.format(dateFormat, date);
				setTextField(context, style, settings, digitalViews, small, upperCase ? text.toString().toUpperCase(currentLocale) : text,
						R.id.date, 2, 2);
				digitalViews.setViewVisibility(R.id.date, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.date, View.GONE);
			}
		}

		if (hasDayOfWeek)
		{
			RemoteViews digitalViews = widgetViews.views;
			if (settings.hasOption(style, Style.MASK_DAY_OF_WEEK, small))
			{
				// EEE gives the abbreviated weekday and EEEE the full name, for example Mon and
				// Monday in English.
				CharSequence text = settings.hasOption(style, Style.MASK_DAY_OF_WEEK_SHORT, small) ? DateFormat.format("EEE", date) : DateFormat.format("EEEE", date);
				setTextField(context, style, settings, digitalViews, small, upperCase ? text.toString().toUpperCase(currentLocale) : text,
						R.id.dayOfWeek, 4, 3);
				digitalViews.setViewVisibility(R.id.dayOfWeek, View.VISIBLE);
			}
			else
			{
				digitalViews.setViewVisibility(R.id.dayOfWeek, View.GONE);
			}
		}

	}

}
