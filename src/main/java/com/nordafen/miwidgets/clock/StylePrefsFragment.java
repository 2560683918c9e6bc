/*
 * Replaces the preference list with a RecyclerView of style previews that the settings screen
 * builds. A tap writes that style's id into the edit copy and drops its stored text styles in one
 * commit, so listeners on the edit copy's preferences see a single change.
 */
package com.nordafen.miwidgets.clock;

import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPrefsFragment;
import com.nordafen.miwidgets.widgets.WidgetViewHolder;

/**
 * Style page: every style of ClockSpec.STYLES; a tap makes it the widget's style.
 */
public final class StylePrefsFragment extends WidgetPrefsFragment {

    @Override
    protected final void loadPreferences() {
        // The page's list shows only once it has a screen
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getContext()));
    }

    @Override
    protected final RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new RecyclerView.Adapter<WidgetViewHolder>() {
            @Override
            public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Holders come from the activity, so list entries are drawn the same way as the
                // top preview.
                return provider.newHolder(parent);
            }

            @Override
            public void onBindViewHolder(WidgetViewHolder holder, final int position) {
                holder.bind(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id stored is the style's widgetId, which getStyle later matches
                        // against.
                        widget.editor().putInt("styleId", widget.getStyleAt(position).widgetId);
                        // resetStyle queues its removal on the same pending editor as the putInt,
                        // so this one commit writes both.
                        widget.resetStyle().commit();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // One entry per provider widget id, matching the positions getStyleAt resolves.
                return ClockSpec.STYLES.getStyles().size();
            }
        };
    }
}
