/*
 * Base class for the app-widget providers. Nested types describe a widget style (flag masks,
 * theme, colors, layouts, renderer), the renderer contract, and WidgetViews, which inflates a
 * RemoteViews offscreen to record and rescale its text sizes. The provider callbacks route every
 * app widget id through the abstract getWidget to a WidgetInstance. They then keep its stored size
 * in step with the launcher's size options, delete it, or copy it to a restored id. scheduleTimer
 * sets a wall-clock alarm for a PendingIntent.
 */
package com.nordafen.miwidgets.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nordafen.util.log.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class BaseWidgetProvider extends AppWidgetProvider
{
    private static Logger log = new Logger("Widget");
    
    public enum WidgetKind { CLOCK, WEATHER };
    
    public interface Renderer
    {
    	/**
    	 * data carries whatever the renderer needs; TimeTextRenderer and its subclasses expect a
    	 * Date.
    	 */
    	void render(Context context, WidgetInstance settings, Style style, boolean small, WidgetViews widgetViews, Object data);
    }
    
    public static final class Style
    {
    	/**
    	 * Each mask is a single bit. hasFlag tests it against visibilityMask, and
    	 * WidgetInstance.hasOption receives it for the per-instance choice.
    	 */
    	public static final int MASK_TIME = 1;
    	public static final int MASK_DATE = 2;
    	public static final int MASK_AMPM = 8;
    	public static final int MASK_DAY_OF_WEEK = 4;
    	public static final int MASK_DATELINE_UPPERCASE = 16384;
    	public static final int MASK_DATE_SHORT = 65536;
    	public static final int MASK_DAY_OF_WEEK_SHORT = 131072;
    	public static final int MASK_AMPM_PLACEHOLDER = 8192;
    	public static final int MASK_TIME_AMPM = 32768;
    	public static final int MASK_MONTH_SHORT = 524288;
    	public static final int MASK_TIME_HOURS = 256;
    	public static final int MASK_TIME_MINUTES = 512;
    	public static final int MASK_DAY = 1024;
    	public static final int MASK_MONTH = 2048;

    	// Constants for style cache entries
    	public static final int WIDGET_ID_CLOCK_DIGITAL_DARK = 301;
    	public static final int WIDGET_ID_CLOCK_DIGITAL_LIGHT = WIDGET_ID_CLOCK_DIGITAL_DARK+1;

    	public static final class Theme
    	{
    		public static final int LIGHT = 1;
    		public static final int DARK = 2;
    		
    		private static final int[] VALUES = { LIGHT, DARK };
    		
			protected Theme()  {}
    	}
    	
        public final int widgetId;
        /**
         * theme is one of the int constants Theme.LIGHT or Theme.DARK; Theme itself only groups
         * them.
         */
        public final int theme;
        public final int shadowColor;
        public final float shadowRadius;
        public final float shadowOffset;
		public final int defaultFlags;
      	public final int visibilityMask;
		public final int extraFlags;
		public final int[] colors;
		public final int[] layouts;
		public final Renderer renderer;
		
		public Style(int widgetId, int theme, int shadowColor, float shadowRadius, float shadowOffset, 
				int[] colors, int[] layouts, Renderer renderer)
		{
			this.widgetId = widgetId;
			this.theme = theme;
			this.shadowColor = shadowColor;
			this.shadowRadius = shadowRadius;
			this.shadowOffset = shadowOffset;
			// The constructor fixes these three values for every Style, so hasFlag gives the same
			// answer for every style, whatever its id or theme.
			this.defaultFlags = 5;
			this.visibilityMask = 246542;
			this.extraFlags = 16;
			this.colors = colors;
			this.layouts = layouts;
			this.renderer = renderer;
		}
		
		public final boolean hasFlag(int flag)
		{
			// This is true when any bit of flag is set in visibilityMask; with the single-bit
			// masks above, that means just that bit.
			return (visibilityMask & flag) != 0;
		}
    }
   

    /**
     * From KitKat on, AlarmManager.set may be deferred and batched, so setExact is used to fire on
     * time. RTC alarms do not wake a sleeping device.
     */
    protected static void scheduleTimer(Context context, PendingIntent pendingIntent, Calendar calendar)
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setExact(AlarmManager.RTC, 
    				calendar.getTimeInMillis(), pendingIntent);
    	else
    		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, 
    				calendar.getTimeInMillis(), pendingIntent);
    }
    
    
    /**
     * Pairs a RemoteViews with an offscreen inflated copy, so the text sizes the layout produces
     * can be read and the RemoteViews rescaled from them.
     */
    public static final class WidgetViews
    {
    	public final RemoteViews views;
    	public ViewGroup container;
    	private View inflated;
    	
    	public boolean measured;
    	public boolean scaled;
    	public int widthSpec;
    	public int heightSpec;
    	private boolean prepared;
    	public boolean attached;
		/**
		 * Maps each view id to its text size in pixels. It is null until the first prepare, then
		 * reused and updated in place by applyScale.
		 */
		public Map<Integer, Float> textSizes;
    	
    	public WidgetViews(RemoteViews views)
    	{
    		container = null;
    		inflated = null;
    		measured = false;
    		scaled = false;
    		widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    		heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    		prepared = false;
    		attached = false;
    		
    		this.views = views;
    	}
    	
    	/**
    	 * Walks the view tree recursively. TextViews without an id (View.NO_ID) are skipped because
    	 * RemoteViews can only address views by id. Sizes are in pixels.
    	 */
    	private void recordTextSizes(View view)
    	{
    		if (view instanceof TextView)
    		{
    			int viewId = view.getId();
    			if (viewId == View.NO_ID)
    				return;
    			// When several TextViews share an id, the one visited last in depth-first order
    			// wins.
    			textSizes.put(viewId, ((TextView)view).getTextSize());
    		}
    		else if (view instanceof ViewGroup)
    		{
    			ViewGroup viewGroup = (ViewGroup)view;
    			for(int index=0; index<viewGroup.getChildCount(); index++)
    				recordTextSizes(viewGroup.getChildAt(index));
    		}
    	}
    	
    	public final void ensureContainer(Context context)
    	{
    		if (container != null)
    			return;
    		container = new FrameLayout(context); 
    		// apply inflates the RemoteViews into real views with container as parent. Adding the
    		// result to the container lets recordTextSizes walk the whole tree.
    		inflated = views.apply(context, container);
    		container.addView(inflated, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	}
    	
    	public final boolean applyScale(Context context, float scale)
    	{
    		// -1 means no scaling: nothing is changed and false is returned.
    		if (scale == -1f)
    			return false;
    		
    		// prepare records sizes only once, so repeated calls compound on the stored values.
    		// For example, 20px scaled by 1.5 becomes 30px, and a later scale of 2 makes it 60px.
    		prepare(context);
    		for (Map.Entry<Integer, Float> size: textSizes.entrySet())
			{
				float newSize = size.getValue() * scale;
				views.setTextViewTextSize(size.getKey(), TypedValue.COMPLEX_UNIT_PX, newSize);
				size.setValue(newSize);
			}

			// The inflated copy still shows the old sizes, so it is dropped and ensureContainer
			// inflates afresh on next use. prepared stays true, so the map is not re-read.
			this.container = null;
			inflated = null;
			measured = false;

			scaled = false;
    		
    		return true;
    	}

    	public final void prepare(Context context)
    	{
    		if (prepared)
    			return;
    		ensureContainer(context);
    		if (textSizes == null)
    			textSizes = new HashMap<Integer, Float>();
    		else
    			textSizes.clear();
    		recordTextSizes(container);
    		prepared = true;
    	}
    }

   
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
    		int appWidgetId, Bundle newOptions)
    {
    	// Currently we do not differentiate between portrait and landscape orientation
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Missing dimensions become -1. The new size is stored and saved for this widget whether
        // or not its size is locked.
        getWidget(context, appWidgetId)
        	.setSize(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1),
        		newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, -1),
        		newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1),
        		newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, -1))
        	.save();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
        	getWidget(context, appWidgetId).delete();
        }
    }
    
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
    {
    	// Old and new ids are paired by index, so both arrays must have the same length; each new
    	// widget takes the old one's settings.
    	for (int index=0; index<oldWidgetIds.length; index++)
    	{
    		WidgetInstance oldWidget = getWidget(context, oldWidgetIds[index]);
    		WidgetInstance newWidget = getWidget(context, newWidgetIds[index]);
    		newWidget.copyFrom(oldWidget, true);
    	}
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
    		int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds)
        {
        	WidgetInstance settings = getWidget(context, appWidgetId);
        	// A locked size is kept as stored. Otherwise the size comes from the current widget
        	// options, and a widget with no options is skipped.
        	if (!settings.isSizeLocked())
        	{
                // Refresh the cached size from the widget options
        		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        		if (options == null)
        			continue;
                settings.setSize(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1),
                		options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, -1),
                		options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1),
                		options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, -1))
                	.save();
        	}
        }
    }       
    
    /**
     * Every callback goes through this method to map an app widget id to its WidgetInstance.
     */
    public abstract WidgetInstance getWidget(Context context, int appWidgetId);
    
}
