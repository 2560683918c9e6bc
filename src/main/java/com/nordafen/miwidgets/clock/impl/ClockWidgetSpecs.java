/*
 * Supplies the clock spec for one family of app widgets. register() puts an anonymous
 * ClockSpecProvider into the inherited provider field, and that provider's initialize builds one
 * Style for each of two widget ids into a static map. The component names and widget ids are
 * returned as fixed arrays. getStyles returns the same map that initialize fills, so the map stays
 * empty until initialize has run with an application context. Both styles share one
 * OverlapRenderer and the shadow radius and offset read from resources.
 */
package com.nordafen.miwidgets.clock.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.nordafen.util.ResourceUtils;
import com.nordafen.miwidgets.clock.ClockSpec;
import com.nordafen.miwidgets.clock.impl.renderers.OverlapRenderer;
import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;

import java.util.HashMap;
import java.util.Map;

public class ClockWidgetSpecs extends ClockSpec
{

	/**
	 * Each id here gets exactly one Style in initialize; any id other than the dark or light one
	 * would be stored with a null Style.
	 */
	private static final int[] widgetIds = {
		Style.WIDGET_ID_CLOCK_DIGITAL_DARK,
		Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT,
	};

	private static final ComponentName[] componentNames = {
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget2x1"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget2x2"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget3x1"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget3x2"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget3x3"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget4x1"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget4x3"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget4x2"), //$NON-NLS-1$
	        new ComponentName("com.nordafen.miwidgets.clock.stacked_v", "com.nordafen.miwidgets.clock.impl.ClockWidget4x4"), //$NON-NLS-1$
	};

	/**
	 * The map and the initialized flag are static, so they outlive a second register() call, which
	 * replaces the provider but not the cached styles.
	 */
	private static Map<Integer, Style> styleCache = new HashMap<Integer, Style>();
	private static boolean initialized = false;
	/**
	 * Both styles refer to this one renderer instance, whose fields are overwritten by each bind
	 * call.
	 */
	private static OverlapRenderer renderer = new OverlapRenderer();

	public static void register()
	{
		provider = new ClockSpecProvider()
		{
			@Override
			public void initialize(Context applicationContext)
			{
				// Later calls return at once, so resources are read and styles built only on the
				// first call.
				if (initialized) return;
				Resources resources = applicationContext.getResources();
				// Both themes use the same shadow geometry, so these values are read once before
				// the loop; only the shadow color differs per theme.
				float shadowRadius = ResourceUtils.getDimension(resources, R.dimen.shadowRadius);
				float shadowOffset = ResourceUtils.getDimension(resources, R.dimen.shadowOffset);

				for (int widgetId : widgetIds)
				{
					// The colors array holds color resource ids, not resolved colors, unlike
					// shadowColor, which is resolved here through getColor. The layouts array
					// lists three layout ids per theme.
					styleCache.put(widgetId,
							widgetId == Style.WIDGET_ID_CLOCK_DIGITAL_DARK ? new Style(
									Style.WIDGET_ID_CLOCK_DIGITAL_DARK,
									Style.Theme.DARK,
									resources.getColor(R.color.darkShadow),
									shadowRadius,
									shadowOffset,
									// colors
									new int[]{
											R.color.darkBackgroundDim,
											R.color.darkForeground,
											R.color.darkForeground,
											R.color.darkForeground,
											R.color.darkForeground,
											0, 0, 0,
											0,
											R.color.darkForeground,
											R.color.red_800,
											},
									// layouts
									new int[]{
											R.layout.clock_widget_dark_v_overlapped,
											R.layout.clock_widget_dark_v_overlapped_outline,
											R.layout.clock_widget_dark_v_overlapped_shadow
									},
									renderer)
							: widgetId == Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT ? new Style(
									Style.WIDGET_ID_CLOCK_DIGITAL_LIGHT,
									Style.Theme.LIGHT,
									resources.getColor(R.color.lightShadow),
									shadowRadius,
									shadowOffset,
									// colors
									new int[]{
											R.color.lightBackgroundDim,
											R.color.lightForeground,
											R.color.lightForeground,
											R.color.lightForeground,
											R.color.lightForeground,
											0, 0, 0, 0,
											R.color.lightForeground,
											R.color.red_800,
									},
									// layouts
									new int[]{
											R.layout.clock_widget_light_v_overlapped,
											R.layout.clock_widget_light_v_overlapped_outline,
											R.layout.clock_widget_light_v_overlapped_shadow
									},
									renderer)
							: null);
				}

				// The flag is set only after every id has been stored, so an exception while
				// reading resources leaves it false and the next call builds the styles again.
				initialized = true;
			}

			@Override
			public ComponentName[] getComponentNames()
			{
				return componentNames;
			}

			@Override
			public int[] getWidgetIds()
			{
				return widgetIds;
			}

			@Override
			public Map<Integer, Style> getStyles()
			{
				return styleCache;
			}
		};
	}
}
