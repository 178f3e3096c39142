package com.soltanor.app.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The container of a cleaning screen's content.
 */
class CleanRootView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
