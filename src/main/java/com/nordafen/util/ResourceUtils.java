/*
 * Static resource helper; the dimension comes back in pixels, already scaled by density.
 */
package com.nordafen.util;

import android.content.res.Resources;

public final class ResourceUtils
{
	private ResourceUtils() {}

	/**
	 * A dimension resource in pixels.
	 */
	public static float getDimension(Resources resources, int id)
	{
		return resources.getDimension(id);
	}
}
