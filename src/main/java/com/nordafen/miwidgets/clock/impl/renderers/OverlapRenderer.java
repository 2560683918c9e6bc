/*
 * Renders the shared time fields through bind, then shrinks the minutesSpacer view's text size by
 * the instance's verticalOverlap preference, using the pixel sizes that WidgetViews.prepare
 * recorded.
 */
package com.nordafen.miwidgets.clock.impl.renderers;

import android.content.Context;
import android.util.TypedValue;

import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetViews;
import com.nordafen.miwidgets.widgets.WidgetInstance;

import java.util.Map;

public final class OverlapRenderer extends TimeTextRenderer
{

	@Override
	public void render(Context context, WidgetInstance widgetInstance, Style style,
			boolean small, WidgetViews widgetViews, Object data)
	{
		bind(context, widgetInstance, style, small, widgetViews,  data);
		widgetViews.prepare(context);
		Map<Integer, Float> textSizes = widgetViews.textSizes;
		// With the default overlap of 0.25 the factor is 0.75, so a spacer recorded at 40px is set
		// to 30px. The layout must contain a TextView with id minutesSpacer, or the size lookup
		// yields null.
		float overlapBy = 1f - widgetInstance.getPreferences().getFloat("verticalOverlap", 0.25f); //$NON-NLS-1$
		widgetViews.views.setTextViewTextSize(R.id.minutesSpacer, TypedValue.COMPLEX_UNIT_PX,
				textSizes.get(R.id.minutesSpacer) * overlapBy);
	}

}
