/*
 * Pairs an icon AppCompatImageView with an AppCompatTextView under a ConstraintLayout root,
 * keeping all three as final fields that the constructor fills once.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ImageTextBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView iconView;
    @NonNull
    public final AppCompatTextView textView;

    /**
     * Argument order follows field order: root, icon, text; each value is stored as given.
     */
    public ImageTextBinding(@NonNull ConstraintLayout rootView,
                             @NonNull AppCompatImageView iconView,
                             @NonNull AppCompatTextView textView) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.textView = textView;
    }

}
