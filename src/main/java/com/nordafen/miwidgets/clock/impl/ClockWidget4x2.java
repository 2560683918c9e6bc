package com.nordafen.miwidgets.clock.impl;

/**
 * The 4 by 2 clock widget.
 */
public class ClockWidget4x2 extends ClockWidgetProvider
{
}
