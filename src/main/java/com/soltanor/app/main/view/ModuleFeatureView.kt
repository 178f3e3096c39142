package com.soltanor.app.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The launcher's list of features, and each feature entry in it.
 */
class ModuleFeatureView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
