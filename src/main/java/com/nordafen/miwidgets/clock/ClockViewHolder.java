/*
 * Draws a clock into a plain FrameLayout for the settings screen's top preview and style list,
 * rebuilding the frame's single child from fresh RemoteViews on every bind.
 */
package com.nordafen.miwidgets.clock;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.WidgetViewHolder;

/**
 * A clock on the settings screen: at -1 the widget as its settings draw it, at a position of
 * ClockSpec.STYLES that style with its own defaults.
 */
public final class ClockViewHolder extends WidgetViewHolder {

    private final ClockWidget settings;

    public ClockViewHolder(ClockWidget settings, ViewGroup parent, int position, int columns) {
        super(new FrameLayout(parent.getContext()));
        this.settings = settings;
        // Binds at once, so a holder used outside an adapter, such as the top preview, shows a
        // clock without waiting for the adapter.
        bind(position);
    }

    @Override
    public final void bind(int position) {
        boolean small = position >= 0;
        Style style = small ? settings.getStyleAt(position) : settings.getStyle();
        FrameLayout frame = (FrameLayout) itemView;
        // Each bind inflates a new view, so the old one is dropped first to keep just one child.
        frame.removeAllViews();
        frame.addView(ClockSpec.render(frame.getContext(), settings, style, small).apply(frame.getContext(), frame));
    }
}
