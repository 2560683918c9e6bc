package com.nordafen.util;

/**
 * Text forms of objects for log lines.
 */
public final class DebugStrings
{
	private DebugStrings() {}

	public static String describe(Object object)
	{
		return String.valueOf(object);
	}
}
