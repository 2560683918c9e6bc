/*
 * Holds one clock widget's settings on top of WidgetSettings, under preference prefix "CLOCK.1."
 * and kind CLOCK. It adds clock-only keys: 24-hour and click flags, four date format patterns,
 * thirteen color slots and three layout numbers. The reset methods and hasChanges extend the base
 * versions to cover the color slots and the barrelFactor and overlap values. checkProAccess
 * returns PENDING when changes exist, asks BillingHelper whether the pro version is owned, and
 * reports the final OK or FAILED through the caller's callback, possibly after a dialog that
 * offers to discard the changes or buy. Attaching a context also pushes an update for this widget
 * id through ClockSpec.
 */
package com.nordafen.miwidgets.clock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.stacked_v.R;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.Style;
import com.nordafen.miwidgets.widgets.BaseWidgetProvider.WidgetKind;
import com.nordafen.util.log.Logger;

import java.util.Locale;

/**
 * Settings of a clock widget.
 */
public final class ClockWidget extends WidgetSettings {

    private static final Logger logger = new Logger("ClockWidgetSettings");
    /**
     * Pro-access dialog currently shown, or null; kept so a later check or dismissDialog can close
     * it.
     */
    private Dialog purchaseDialog;

    public ClockWidget(Context context, int id, String entityId) {
        super(context, "CLOCK.1.", WidgetKind.CLOCK, id, entityId);
    }

    @Override
    public final Style getStyleAt(int position) {
        return ClockSpec.STYLES.getStyles().get(position);
    }

    @Override
    public final WidgetSettings.Result checkProAccess(final BaseActivity activity, final WidgetSettings.ResultCallback callback) {
        final WidgetSettings.Result result;
        // Only settings that differ from the current style's defaults need pro; with no
        // differences the answer is OK at once and the store is never asked.
        if (this.hasChanges(this.getStyle())) {
            final BillingHelper helper = new BillingHelper(activity);
            BillingHelper.Callback purchaseCallback = new BillingHelper.Callback() {
                @Override
                public void onResult(final BillingHelper helper, Boolean purchased) {
                    // purchased is a Boolean and may be null, which is handled like not owned.
                    if (null != purchased && purchased) {
                        // Everything OK
                        callback.onResult(WidgetSettings.Result.OK);
                    } else {
                        // The pro version does not belong to us yet.
                        if (null != purchaseDialog) {
                            // Closes a dialog left open by an earlier check before a new one takes
                            // its place in the field.
                            purchaseDialog.dismiss();
                        }
                        // Proceed discards every change with resetAll, commits, then reports OK;
                        // Purchase Pro starts the store flow and reports OK or FAILED only once
                        // the purchase result arrives.
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity).setMessage(R.string.needsPro).setPositiveButton(R.string.labelProceed, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                resetAll().commit();
                                callback.onResult(WidgetSettings.Result.OK);
                            }
                        }).setNegativeButton(R.string.labelPurchasePro, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                // First try to buy it, then check whether it was successful, then resume
                                helper.purchase(new BillingHelper.Callback() {
                                    @Override
                                    public void onResult(BillingHelper helper, Boolean purchased) {
                                        if (null != purchased && purchased) {
                                            // It was successfully bought, now we can proceed the way
                                            // we would if the user had the pro feature already.
                                            callback.onResult(WidgetSettings.Result.OK);
                                        } else {
                                            // The purchase failed
                                            activity.showMessage(R.string.purchaseFailed);
                                            callback.onResult(WidgetSettings.Result.FAILED);
                                        }
                                    }
                                });
                            }
                        });
                        // Runs on every dismissal of this dialog, whether by back, outside touch
                        // or a button, and reports FAILED.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                // The dialog was closed.
                                callback.onResult(WidgetSettings.Result.FAILED);
                            }
                        });
                        purchaseDialog = builder.create();
                        purchaseDialog.show();
                    }
                }
            };
            // Asks the store whether the pro version is owned
            helper.checkPurchase(purchaseCallback);
            // The callback will be called later
            result = WidgetSettings.Result.PENDING;
        } else {
            // If there are no changes. Then just don't bother the user
            result = WidgetSettings.Result.OK;
        }
        return result;
    }

    /**
     * When the key is absent this returns true; isUse24H and isOnClick below default to true the
     * same way.
     */
    public final boolean isAuto24H() {
        return preferences.getBoolean("clockAuto24H", true);
    }

    public final boolean isUse24H() {
        return preferences.getBoolean("clockUse24H", true);
    }

    public final boolean isOnClick() {
        return preferences.getBoolean("clockOnClick", true);
    }

    private WidgetSettings clearColorPrefs() {
        SharedPreferences.Editor e = editor();
        // Removes keys color0 through color12, the same 13 slots hasChanges compares; nothing is
        // written until the editor is committed or applied.
        for (int i=0; i<=12; ++i) {
            //noinspection StringConcatenationMissingWhitespace
            e.remove("color" + i);
        }
        return this;
    }

    /**
     * resetAll and resetStyle both clear the colors and the three layout numbers, while
     * resetAppearance clears only the colors.
     */
    @Override
    public final WidgetSettings resetAll() {
        super.resetAll();
        clearColorPrefs();
        // With these keys gone, hasChanges reads its fallbacks again: 0 for barrelFactor and 0.25
        // for each overlap.
        editor().remove("barrelFactor").remove("horizontalOverlap").remove("verticalOverlap");
        return this;
    }

    @Override
    public final WidgetSettings resetStyle() {
        super.resetStyle();
        clearColorPrefs();
        editor().remove("barrelFactor").remove("horizontalOverlap").remove("verticalOverlap");
        return this;
    }

    @Override
    public final WidgetSettings resetAppearance() {
        super.resetAppearance();
        clearColorPrefs();
        return this;
    }

    /**
     * Exact comparisons against the same values used as fallbacks, so an absent key never counts
     * as a change, while a stored horizontalOverlap of 0.3 does.
     */
    @Override
    protected final boolean hasChanges(Style style) {
        if (super.hasChanges(style)) {
            return true;
        }
        // Check color preferences.
        for (int i=0; i<=12; ++i) {
            // Compares each slot's value fetched with true against the one fetched with false; the
            // color page uses these as default and current color, so any difference is a change.
            if (this.getColor(i, style, true) != this.getColor(i, style, false)) {
                return true;
            }
        }
        // Check the hardcoded values
        return 0f != preferences.getFloat("barrelFactor", 0f) || 0.25f != preferences.getFloat("horizontalOverlap", 0.25f) ||
                0.25f != preferences.getFloat("verticalOverlap", 0.25f);
    }

    /**
     * Picks one of four stored patterns by abbreviated and weekDay, e.g. abbreviated with weekDay
     * reads clockDateFormatShortFull. A missing pattern falls back to a locale pattern on API 18
     * and later, and to a fixed pattern before that.
     */
    public final String getDateFormat(Locale locale, boolean abbreviated, boolean weekDay) {
        String result;
        if (abbreviated) {
            if (weekDay) {
                result = preferences.getString("clockDateFormatShortFull", null);
            } else {
                result = preferences.getString("clockDateFormatShort", null);
            }
        } else {
            if (weekDay) {
                result = preferences.getString("clockDateFormatLongFull", null);
            } else {
                result = preferences.getString("clockDateFormatLong", null);
            }
        }
        if (null == result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // For abbreviated with weekDay the skeleton is "EEEMMMd"; getBestDateTimePattern
                // reorders the fields and adds separators as the locale prefers.
                result = DateFormat.getBestDateTimePattern(locale, abbreviated ? (weekDay ? "EEEMMMd" : "MMMd") : (weekDay ? "EEEEMMMMd" : "MMMMd"));
            } else {
                if (abbreviated) {
                    result = weekDay ? "EEE, MMM d" : "MMM d";
                } else {
                    result = weekDay ? "EEEE, MMMM d" : "MMMM d";
                }
            }
        }
        return result;
    }

    @Override
    public final void dismissDialog() {
        // The field is cleared after closing, so a second call does nothing.
        if (null != purchaseDialog) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }
    }

    @Override
    public final void attachContext(Context context) {
        super.attachContext(context);
        // Runs after the base class has taken the context; each attach then requests an update of
        // the widget with this widgetId.
        ClockSpec.updateWidget(context, widgetId);
    }

    @Override
    public final int getDefaultStyleId() {
        // The first id from ClockSpec.STYLES is the default; an empty id array would throw
        // ArrayIndexOutOfBoundsException.
        return ClockSpec.STYLES.getStyleIds()[0];
    }
}
