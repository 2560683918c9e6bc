package com.nordafen.miwidgets.clock.impl;

/**
 * The 4 by 4 clock widget.
 */
public class ClockWidget4x4 extends ClockWidgetProvider
{
}
