package com.nordafen.miwidgets.clock.impl;

/**
 * The 3 by 1 clock widget.
 */
public class ClockWidget3x1 extends ClockWidgetProvider
{
}
