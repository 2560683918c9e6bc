/*
 * Maps each entry of a multi-select list to one bit of a shared int preference, so several lists
 * can edit separate bit ranges of one key. Reads shift the stored int down; writes clear only this
 * list's mask and set the new bits. Nothing is stored under the list's own key.
 */
package com.nordafen.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v14.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 * A multi-select list over adjacent bits of an int preference: entry i is bit i from shift on. The
 * xml names the int preference (field) and the shift; its defaultValue is the int while the field is
 * not stored.
 */
public class FlagsListPreference extends MultiSelectListPreference {

    public static final class Bits {
        public final String key;
        public final int mask;

        Bits(String key, int mask) {
            this.key = key;
            this.mask = mask;
        }
    }

    public final Bits bits;
    public final int shift;
    private int defaultFlags;

    public FlagsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        shift = Integer.parseInt(attrs.getAttributeValue(null, "shift"));
        // entryValues must be set by the xml, since the mask is built in the constructor: e.g. 2
        // entries at shift 8 give 3 << 8 = 0x300.
        bits = new Bits(attrs.getAttributeValue(null, "field"), ((1 << getEntryValues().length) - 1) << shift);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Kept for the reads and writes below while the field has no stored value.
        defaultFlags = a.getInt(index, 0);
        return defaultFlags;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Bits above this list's range stay in value, but the loop reads only as many bits as
        // there are entries.
        int value = getSharedPreferences().getInt(bits.key, defaultFlags) >> shift;
        CharSequence[] entryValues = getEntryValues();
        Set<String> values = new HashSet<String>();
        for (int i = 0; i < entryValues.length; i++) {
            if ((value >> i & 1) != 0) {
                values.add(entryValues[i].toString());
            }
        }
        setValues(values);
    }

    /**
     * Writes the selection into the field's bits.
     */
    @Override
    public boolean persistStringSet(Set<String> values) {
        // A preference that does not persist stores nothing and reports false.
        if (!shouldPersist()) {
            return false;
        }
        int flags = 0;
        CharSequence[] entryValues = getEntryValues();
        for (int i = 0; i < entryValues.length; i++) {
            if (values.contains(entryValues[i].toString())) {
                flags |= 1 << i;
            }
        }
        SharedPreferences preferences = getSharedPreferences();
        // Keeps the other lists' bits: e.g. default 5 with mask 0x300 and entry 1 selected at
        // shift 8 stores 5 | 0x200 = 0x205.
        preferences.edit().putInt(bits.key, preferences.getInt(bits.key, defaultFlags) & ~bits.mask | flags << shift).apply();
        return true;
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }
}
