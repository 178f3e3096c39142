/*
 * Keeps final references to an AppCompatImageView logo, a plain ImageView profile and an
 * AppCompatTextView siteText, all set once in the constructor; there is no root view field.
 */
package com.soltanor.app.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

public final class ImageLabelBinding {
  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final ImageView profile;

  @NonNull
  public final AppCompatTextView siteText;

  public ImageLabelBinding(@NonNull AppCompatImageView logo, @NonNull ImageView profile,
      @NonNull AppCompatTextView siteText) {
    this.logo = logo;
    this.profile = profile;
    this.siteText = siteText;
  }
}
