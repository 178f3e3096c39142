/*
 * Holds direct references to the CPU cooler screen's views, so callers reach the root and toolbar
 * through fields; the constructor only stores what it is given.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The CPU cooler screen: its ConstraintLayout root and toolbar.
 */
public final class ActivityCpuCoolerBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    public ActivityCpuCoolerBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

}
