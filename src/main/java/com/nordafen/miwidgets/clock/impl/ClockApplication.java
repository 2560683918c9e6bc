/*
 * Registers the clock specs when the process starts and initialises the provider, so static
 * ClockSpec helpers work before any widget event.
 */
package com.nordafen.miwidgets.clock.impl;

import android.app.Application;

import com.nordafen.miwidgets.clock.ClockSpec;

/**
 * Registers this app's clock widgets when its process starts.
 */
public class ClockApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ClockWidgetSpecs.register();
		ClockSpec.provider.initialize(this);
	}
}
