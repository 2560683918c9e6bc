/*
 * Runs the clock widget's settings screen. It builds ClockWidget settings objects for the base
 * screen, fills a six-tab pager with preference fragments, and on save passes the edited instance
 * to ClockSpec.updateWidget. The pager adapter maps positions 0 to 5 to the main, style,
 * appearance, color, text-style and advanced pages, and getPageTitle uses the same order so each
 * tab label matches its page. A style id is accepted only if it appears in the list ClockSpec
 * reports for this context. The edit widget is a fresh ClockWidget under entity id "edit", while
 * the preview widget and the view holder reuse state kept by the base screen.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.SettingsScreen;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetViewHolder;

/**
 * Settings screen of the clock widget.
 */
public class ClockSettingsActivity extends SettingsScreen {

    /**
     * Factory the base screen uses for settings objects; each call returns a new ClockWidget bound
     * to the given widget id and entity id.
     */
    @Override
    protected final WidgetSettings createWidget(Context context, int id, String entityId) {
        return new ClockWidget(context, id, entityId);
    }

    @Override
    protected final void setupPager() {
        // The adapter is set before setupWithViewPager so the tab layout can create one tab per
        // page, labelled by getPageTitle.
        viewPager.setAdapter(new SettingsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Keep every settings page in memory
        viewPager.setOffscreenPageLimit(6);
    }

    /**
     * Linear scan over the ids ClockSpec returns; an empty array makes every style unsupported.
     */
    @Override
    protected final boolean isSupported(int styleId) {
        int[] ids = ClockSpec.getSupportedIds(this);
        for (int id : ids) {
            if (id == styleId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void saveSettings() {
        ClockSpec.updateWidget(this, widgetInstance);
    }

    @Override
    public final Widget getPreviewWidget() {
        return previewWidget;
    }

    /**
     * Not cached: each call builds a new ClockWidget for the same widgetId under entity id "edit".
     */
    @Override
    public final Widget getEditWidget() {
        return createWidget(this, widgetId, "edit");
    }

    @Override
    public final WidgetViewHolder newHolder(ViewGroup parent) {
        // The cast throws ClassCastException if the inherited settings object is not a
        // ClockWidget.
        return new ClockViewHolder((ClockWidget) settings, parent, -1, 4);
    }

    private final class SettingsPagerAdapter extends FragmentPagerAdapter {

        public SettingsPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Must match the cases in getItem and getPageTitle. A larger count would make getItem
            // return null for the extra positions, and the offscreen limit of 6 only keeps every
            // page alive for up to seven pages.
            return 6;
        }

        @Override
        public final android.support.v4.app.Fragment getItem(int position) {
            android.support.v4.app.Fragment result;
            // A new fragment is created per call; FragmentPagerAdapter calls getItem only when the
            // fragment manager has no fragment stored for that position yet.
            switch (position) {
                case 0: {
                    result = new MainPrefsFragment();
                    break;
                }
                case 1: {
                    result = new StylePrefsFragment();
                    break;
                }
                case 2: {
                    result = new AppearancePrefsFragment();
                    break;
                }
                case 3: {
                    result = new ColorPrefsFragment();
                    break;
                }
                case 4: {
                    result = new TextStylesPrefsFragment();
                    break;
                }
                case 5: {
                    result = new AdvancedPrefsFragment();
                    break;
                }
                default: {
                    // Unreachable while getCount returns 6, since the pager only asks for
                    // positions 0 to 5.
                    result = null;
                }
            }
            return result;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Same position order as getItem, e.g. position 3 is the colors page in both.
            switch (position) {
                case 0: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelSettings);
                }
                case 1: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelStyle);
                }
                case 2: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelAppearance);
                }
                case 3: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelColors);
                }
                case 4: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelTextStyles);
                }
                case 5: {
                    return ClockSettingsActivity.this.getString(R.string.settingsFragmentLabelAdvanced);
                }
                default: {
                    return null;
                }
            }
        }
    }
}
