package com.nordafen.miwidgets.clock.impl;

/**
 * The 4 by 1 clock widget.
 */
public class ClockWidget4x1 extends ClockWidgetProvider
{
}
