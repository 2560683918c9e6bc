package com.nordafen.miwidgets.clock.impl;

/**
 * The 3 by 3 clock widget.
 */
public class ClockWidget3x3 extends ClockWidgetProvider
{
}
