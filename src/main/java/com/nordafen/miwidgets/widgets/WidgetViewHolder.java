/*
 * Base holder for widget previews on the settings screen. bind may run again for the same holder
 * whenever the shown widget must be redrawn.
 */
package com.nordafen.miwidgets.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A widget shown on the settings screen: position -1 is the top preview, others the styles' list.
 */
public abstract class WidgetViewHolder extends RecyclerView.ViewHolder
{
	public WidgetViewHolder(View itemView)
	{
		super(itemView);
	}

	/**
	 * Shows the widget for that position.
	 */
	public abstract void bind(int position);
}
