/*
 * A CardView whose applyContentPadding writes four padding values straight into View's own padding
 * fields by reflection, then passes the same values to setContentPadding. ShadowLayout calls it
 * while measuring, once without shadow insets and once with them.
 */
package com.soltanor.app.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import java.lang.reflect.Field;

/**
 * CardView, отступы которого задаются напрямую через поля View.
 */
public final class ShadowCardView extends CardView {

    public ShadowCardView(@NonNull Context context) {
        super(context, null, 0);
    }

    public final void applyContentPadding(int left, int top, int right, int bottom) {

        // Отступы View задаются через рефлексию
        try {
            // getDeclaredField looks only at View itself, so the lookup works from this subclass;
            // a missing field throws NoSuchFieldException into the catch below.
            Field mPaddingLeft = View.class.getDeclaredField("mPaddingLeft");
            Field mPaddingTop = View.class.getDeclaredField("mPaddingTop");
            Field mPaddingRight = View.class.getDeclaredField("mPaddingRight");
            Field mPaddingBottom = View.class.getDeclaredField("mPaddingBottom");

            mPaddingLeft.setAccessible(true);
            mPaddingTop.setAccessible(true);
            mPaddingRight.setAccessible(true);
            mPaddingBottom.setAccessible(true);

            mPaddingLeft.set(this, left);
            mPaddingTop.set(this, top);
            mPaddingRight.set(this, right);
            mPaddingBottom.set(this, bottom);
        } catch (Exception e) {
            // On failure the stack trace is printed, and any fields after the failing step keep
            // their old values, but setContentPadding below still runs.
            e.printStackTrace();
        }

        // Обновляем отступы содержимого CardView
        setContentPadding(left, top, right, bottom);
    }
}
