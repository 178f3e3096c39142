/*
 * Keeps a ConstraintLayout root and two AppCompatTextView children as final fields set once in the
 * constructor.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TwoTextBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView firstTextView;
    @NonNull
    public final AppCompatTextView secondTextView;

    /**
     * Both text parameters share a type, so their order alone decides which becomes firstTextView
     * and which secondTextView.
     */
    public TwoTextBinding(@NonNull ConstraintLayout rootView,
                          @NonNull AppCompatTextView firstTextView,
                          @NonNull AppCompatTextView secondTextView) {
        this.rootView = rootView;
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
    }

}
