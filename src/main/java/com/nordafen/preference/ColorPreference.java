/*
 * Edit-text preference that keeps its value as an int colour, not text: getText formats the held
 * colour, and setText checks, stores and shows a typed one.
 */
package com.nordafen.preference;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A colour typed as #RRGGBB or #AARRGGBB and stored as an int under the key; anything else typed
 * is refused. The page shows the colour with setColor.
 */
public class ColorPreference extends EditTextPreference {

    /**
     * The style's colour, which stands while none is stored.
     */
    public int defaultColor;
    private int color;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        setSummary(getText());
    }

    @Override
    public String getText() {
        // Always eight hex digits with alpha, e.g. 0xCCFFFFFF shows as #CCFFFFFF.
        return String.format("#%08X", color);
    }

    @Override
    public void setText(String text) {
        // Six or eight hex digits after "#", e.g. "#2040A0" or "#FF2040A0"; other input changes
        // neither the stored value nor the shown text.
        if (text != null && text.matches("#([0-9a-fA-F]{2})?[0-9a-fA-F]{6}")) {
            persistInt(Color.parseColor(text));
            setColor(Color.parseColor(text));
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The stored value is an int, which the page shows with setColor
    }
}
