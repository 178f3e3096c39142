package com.soltanor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Status bar set-up for a screen: setup() chooses a transparent status bar with the content drawn
 * under it, apply() puts that on the window.
 */
public final class SystemBarHelper {

    private final Activity activity;
    private int statusBarColor;
    private int systemUiVisibility;

    private SystemBarHelper(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        this.statusBarColor = window.getStatusBarColor();
        this.systemUiVisibility = window.getDecorView().getSystemUiVisibility();
    }

    public static SystemBarHelper of(Activity activity) {
        return new SystemBarHelper(activity);
    }

    public void setup() {
        statusBarColor = Color.TRANSPARENT;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }

    public void apply() {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * The framework's status bar height, 0 where it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
