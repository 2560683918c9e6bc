/*
 * App widget receiver shared by every size. Updates and option changes rebind each widget's stored
 * settings to the current context. A custom tick broadcast is set for the next whole minute; it
 * redraws every placed clock of every registered component, then sets itself again. The tick
 * targets only the first registered component, so that one receiver refreshes all sizes.
 */
package com.nordafen.miwidgets.clock.impl;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordafen.miwidgets.clock.ClockSpec;
import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider;
import com.nordafen.miwidgets.widgets.WidgetInstance;

import java.util.Calendar;

/**
 * Base of the clock widget receivers of every size: draws each updated widget and sets the minute
 * tick, which redraws every placed clock widget.
 */
public abstract class ClockWidgetProvider extends BaseWidgetProvider
{
	private static final String ACTION_TICK = "com.nordafen.miwidgets.clock.action.TICK";

	@Override
	public WidgetInstance getWidget(Context context, int appWidgetId)
	{
		// No entity id: the home widget's preference file is the prefix plus its id.
		return new ClockWidget(context, appWidgetId, null);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int appWidgetId : appWidgetIds)
			getWidget(context, appWidgetId).attachContext(context);
		scheduleTick(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions)
	{
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		getWidget(context, appWidgetId).attachContext(context);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the tick is handled here; every other action goes to the base receiver's dispatch.
		if (!ACTION_TICK.equals(intent.getAction()))
		{
			super.onReceive(context, intent);
			return;
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		boolean placed = false;
		// Every registered size is walked, because the tick reaches one component but must refresh
		// all placed clocks.
		for (ComponentName componentName : ClockSpec.provider.getComponentNames())
			for (int appWidgetId : appWidgetManager.getAppWidgetIds(componentName))
			{
				ClockSpec.updateWidget(context, appWidgetId);
				placed = true;
			}
		// With no clock widget left the ticks stop, until the next update sets them again
		if (placed)
			scheduleTick(context);
	}

	/**
	 * The next tick comes at the start of the next minute.
	 */
	private static void scheduleTick(Context context)
	{
		Calendar calendar = Calendar.getInstance();
		// Adding a minute and zeroing seconds and milliseconds rounds up to the next minute, e.g.
		// 10:41:37.5 becomes 10:42:00.000.
		calendar.add(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A fixed request code and one target component make every call yield the same
		// PendingIntent.
		Intent intent = new Intent(ACTION_TICK).setComponent(ClockSpec.provider.getComponentNames()[0]);
		scheduleTimer(context, PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), calendar);
	}
}
