/*
 * Bundles the phone boost screen's views as final fields filled once by the constructor; callers
 * pass views they already found, and the NonNull annotations state that none may be null.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The phone boost screen: its ConstraintLayout root, the app icon view and the toolbar.
 */
public final class ActivityPhoneBoostBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView iconImageView;
    /**
     * Public and final, so callers read it directly and the reference cannot change after
     * construction.
     */
    @NonNull
    public final Toolbar toolbar;

    public ActivityPhoneBoostBinding(@NonNull ConstraintLayout rootView,
                                     @NonNull AppCompatImageView iconImageView,
                                     @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.iconImageView = iconImageView;
        this.toolbar = toolbar;
    }

}
