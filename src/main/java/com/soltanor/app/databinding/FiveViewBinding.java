/*
 * Keeps final references to a ConstraintLayout root and four child views, three AppCompatTextView
 * and one AppCompatImageView, so callers read them as fields instead of looking them up.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class FiveViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final AppCompatTextView pageXinfo;
    @NonNull
    public final AppCompatImageView imageCompatXrw;
    @NonNull
    public final AppCompatTextView pageXinfos;
    @NonNull
    public final AppCompatTextView bgCompatXrw;

    /**
     * pageXinfo, pageXinfos and bgCompatXrw share one type, so swapping them at a call site
     * compiles but binds the wrong views; keep this argument order.
     */
    public FiveViewBinding(@NonNull ConstraintLayout rootView,
                           @NonNull AppCompatTextView pageXinfo,
                           @NonNull AppCompatImageView imageCompatXrw,
                           @NonNull AppCompatTextView pageXinfos,
                           @NonNull AppCompatTextView bgCompatXrw) {
        this.rootView = rootView;
        this.pageXinfo = pageXinfo;
        this.imageCompatXrw = imageCompatXrw;
        this.pageXinfos = pageXinfos;
        this.bgCompatXrw = bgCompatXrw;
    }

}
