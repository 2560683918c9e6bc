package com.nordafen.miwidgets.clock.impl;

/**
 * The 2 by 2 clock widget.
 */
public class ClockWidget2x2 extends ClockWidgetProvider
{
}
