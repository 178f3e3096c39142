/*
 * Gives the speed test code one object holding the screen's status label and a value label and a
 * unit label for each direction. The constructor stores each view as given, in parameter order, so
 * callers must pass them in that same order.
 */
package com.soltanor.app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The speed test screen: the phase it is in and the download and upload values with their units.
 */
public final class ActivityWifiSpeedBinding {

    @NonNull
    public final LinearLayout rootView;

    /**
     * WifiScreenStep mode 12 sets this to the upload-testing text.
     */
    @NonNull
    public final AppCompatTextView statusLabel;
    /**
     * Value and unit are separate views: showSpeed writes the number to the value label and the
     * unit to the unit label.
     */
    @NonNull
    public final AppCompatTextView downloadSpeedValueLabel;
    @NonNull
    public final AppCompatTextView downloadSpeedUnitLabel;
    @NonNull
    public final AppCompatTextView uploadSpeedValueLabel;
    @NonNull
    public final AppCompatTextView uploadSpeedUnitLabel;

    public ActivityWifiSpeedBinding(@NonNull LinearLayout rootView,
                                    @NonNull AppCompatTextView statusLabel,
                                    @NonNull AppCompatTextView downloadSpeedValueLabel,
                                    @NonNull AppCompatTextView downloadSpeedUnitLabel,
                                    @NonNull AppCompatTextView uploadSpeedValueLabel,
                                    @NonNull AppCompatTextView uploadSpeedUnitLabel) {
        this.rootView = rootView;
        this.statusLabel = statusLabel;
        this.downloadSpeedValueLabel = downloadSpeedValueLabel;
        this.downloadSpeedUnitLabel = downloadSpeedUnitLabel;
        this.uploadSpeedValueLabel = uploadSpeedValueLabel;
        this.uploadSpeedUnitLabel = uploadSpeedUnitLabel;
    }

}
