/*
 * Keeps a ConstraintLayout root and one text view as final fields.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TextBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView smTextView;

  /**
   * Takes the text view first, the opposite of field order; the two types differ, so a swap fails
   * to compile.
   */
  public TextBinding(@NonNull AppCompatTextView smTextView, @NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    this.smTextView = smTextView;
  }
}
