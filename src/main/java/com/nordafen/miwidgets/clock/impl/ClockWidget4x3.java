package com.nordafen.miwidgets.clock.impl;

/**
 * The 4 by 3 clock widget.
 */
public class ClockWidget4x3 extends ClockWidgetProvider
{
}
