/*
 * Holds three ModuleFeatureView references as final fields. All four constructor parameters share
 * one type, so argument order alone decides which view lands in which field, and the first
 * argument is the root.
 */
package com.soltanor.app.databinding;

import androidx.annotation.NonNull;

import com.soltanor.app.main.view.ModuleFeatureView;

public final class ModuleFeaturesBinding {
  @NonNull
  public final ModuleFeatureView firstFeatureView;

  @NonNull
  public final ModuleFeatureView secondFeatureView;

  @NonNull
  public final ModuleFeatureView thirdFeatureView;

  // Корневой view принимается, но не сохраняется
  public ModuleFeaturesBinding(@NonNull ModuleFeatureView rootView,
      @NonNull ModuleFeatureView firstFeatureView, @NonNull ModuleFeatureView secondFeatureView,
      @NonNull ModuleFeatureView thirdFeatureView) {
    this.firstFeatureView = firstFeatureView;
    this.secondFeatureView = secondFeatureView;
    this.thirdFeatureView = thirdFeatureView;
  }
}
