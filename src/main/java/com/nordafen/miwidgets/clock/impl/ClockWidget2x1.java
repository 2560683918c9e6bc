package com.nordafen.miwidgets.clock.impl;

/**
 * The 2 by 1 clock widget.
 */
public class ClockWidget2x1 extends ClockWidgetProvider
{
}
