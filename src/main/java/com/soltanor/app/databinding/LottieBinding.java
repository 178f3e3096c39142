/*
 * Keeps a LottieAnimationView with a title TextView and a subtitle TextView as final fields,
 * without a root view.
 */
package com.soltanor.app.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieBinding {
  @NonNull
  public final LottieAnimationView lottieAnimationView;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * The subtitle comes before the title here; both are TextView, so swapped arguments still
   * compile.
   */
  public LottieBinding(@NonNull LottieAnimationView lottieAnimationView,
      @NonNull TextView subtitleTextView, @NonNull TextView titleTextView) {
    this.lottieAnimationView = lottieAnimationView;
    this.subtitleTextView = subtitleTextView;
    this.titleTextView = titleTextView;
  }
}
