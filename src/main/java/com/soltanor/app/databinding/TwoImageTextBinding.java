/*
 * Keeps a ConstraintLayout root, an icon and a badge AppCompatImageView and one AppCompatTextView
 * as final fields, each filled once by the constructor.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TwoImageTextBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final AppCompatImageView badgeView;
    @NonNull
    public final AppCompatTextView textView;

    /**
     * iconView and badgeView share a type, so swapping those two arguments compiles but puts each
     * image in the other's field.
     */
    public TwoImageTextBinding(@NonNull ConstraintLayout rootView,
                               @NonNull AppCompatImageView iconView,
                               @NonNull AppCompatImageView badgeView,
                               @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.badgeView = badgeView;
        this.textView = textView;
    }

}
