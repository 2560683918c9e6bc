package com.nordafen.miwidgets.clock.impl;

/**
 * The 3 by 2 clock widget.
 */
public class ClockWidget3x2 extends ClockWidgetProvider
{
}
