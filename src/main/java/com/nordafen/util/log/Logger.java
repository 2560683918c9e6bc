/*
 * Immutable holder of a log tag.
 */
package com.nordafen.util.log;

/**
 * A log channel, named by its tag.
 */
public final class Logger
{
	public final String tag;

	public Logger(String tag)
	{
		this.tag = tag;
	}
}
