/*
 * Holds only the root FrameLayout, which the constructor sets once and which never changes
 * afterwards.
 */
package com.soltanor.app.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;

// Binding с корневым FrameLayout
public final class FrameLayoutBinding {

    @NonNull
    public final android.widget.FrameLayout rootView;

    public FrameLayoutBinding(@NonNull android.widget.FrameLayout rootView) {
        this.rootView = rootView;
    }
}
