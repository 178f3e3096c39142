/*
 * Keeps final references to a ConstraintLayout root, a CleanRootView and a TextView, so code
 * reaches these views without searching the view hierarchy.
 */
package com.soltanor.app.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.soltanor.app.main.view.CleanRootView;

public final class CleanRootBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CleanRootView cleanRootView;
    @NonNull
    public final TextView messageView;

    /**
     * Stores each argument unchanged; the fields are final, so these views stay fixed for the life
     * of the binding.
     */
    public CleanRootBinding(@NonNull ConstraintLayout rootView,
                            @NonNull CleanRootView cleanRootView,
                            @NonNull TextView messageView) {
        this.rootView = rootView;
        this.cleanRootView = cleanRootView;
        this.messageView = messageView;
    }

}
