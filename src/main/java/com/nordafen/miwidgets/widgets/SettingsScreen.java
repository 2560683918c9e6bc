/*
 * Configuration activity for one widget. It builds the home widget's settings and an edit copy,
 * and fills the copy from the home settings only on a fresh start. Subclass pages edit only the
 * copy, while a preference listener redraws the top preview. Save runs the pro check, moves the
 * copy over the home settings, lets the subclass save and finishes with RESULT_OK. Any other exit
 * leaves the RESULT_CANCELED set in onCreate.
 */
package com.nordafen.miwidgets.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.stacked_v.R;

/**
 * Settings screen of one home-screen widget, whose id comes with the intent. The pages edit a copy
 * of its settings under a live preview; Save moves the copy back, back leaves them as they were.
 */
public abstract class SettingsScreen extends BaseActivity implements View.OnClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, WidgetSettings.ResultCallback
{
	/**
	 * Comes from EXTRA_APPWIDGET_ID, or is INVALID_APPWIDGET_ID when the intent has none.
	 */
	protected int widgetId;
	/**
	 * The home widget's settings, and the copy that the pages edit.
	 */
	protected WidgetSettings widgetInstance;
	protected WidgetSettings settings;
	protected Widget previewWidget;
	protected ViewPager viewPager;
	protected TabLayout tabLayout;
	private WidgetViewHolder preview;
	/**
	 * Result intent carrying the widget id, sent back with both the cancel and the OK code.
	 */
	private Intent result;

	protected abstract WidgetSettings createWidget(Context context, int id, String entityId);

	protected abstract void setupPager();

	protected abstract boolean isSupported(int styleId);

	protected abstract void saveSettings();

	public abstract Widget getPreviewWidget();

	public abstract Widget getEditWidget();

	public abstract WidgetViewHolder newHolder(ViewGroup parent);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Before super, which restores the pages, as they read the edit copy; a restored screen
		// keeps the copy's edits
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		widgetInstance = createWidget(this, widgetId, null);
		settings = (WidgetSettings) getEditWidget();
		if (savedInstanceState == null)
			settings.copyFrom(widgetInstance, false);
		super.onCreate(savedInstanceState);
		result = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Cancel is set first, so back or any finish other than save reports RESULT_CANCELED.
		setResult(RESULT_CANCELED, result);
		// A style that this app does not have gives way to the default one
		if (!isSupported(settings.getPreferences().getInt("styleId", settings.getDefaultStyleId())))
		{
			// With the key removed, reads fall back to getDefaultStyleId; commit is synchronous,
			// so the pages set up below already see it.
			settings.editor().remove("styleId");
			settings.commit();
		}
		previewWidget = settings;

		setContentView(R.layout.settings_screen);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		setupPager();
		ViewGroup frame = (ViewGroup) findViewById(R.id.preview);
		preview = newHolder(frame);
		frame.addView(preview.itemView);
		// Registered only after the preview holder exists, since the listener binds it.
		getPreviewWidget().getPreferences().registerOnSharedPreferenceChangeListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	/**
	 * The edit copy's preferences, which the pages show.
	 */
	public SharedPreferences getSharedPreferences()
	{
		return settings.getPreferences();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		preview.bind(-1);
	}

	/**
	 * Save: settings that need pro are checked first.
	 */
	@Override
	public void onClick(View view)
	{
		// OK means the check passed at once; PENDING leaves the answer to the callback, which
		// lands in onResult.
		if (settings.checkProAccess(this, this) == WidgetSettings.Result.OK)
			onResult(WidgetSettings.Result.OK);
	}

	@Override
	public void onResult(WidgetSettings.Result result)
	{
		if (result != WidgetSettings.Result.OK)
			return;
		// Unregistered before the move, so clearing and rewriting preferences no longer redraws a
		// screen that is closing.
		getPreviewWidget().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Move: the home settings take every value of the copy, and the copy is then cleared.
		widgetInstance.copyFrom(settings, true);
		saveSettings();
		setResult(RESULT_OK, this.result);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		getPreviewWidget().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Closes a pro dialog still showing, so it does not outlive the activity's window.
		settings.dismissDialog();
		super.onDestroy();
	}
}
