package com.oh.ad.core.adapter

import android.content.Context
import android.view.ViewGroup
import com.oh.ad.core.base.AdAdapter
import com.oh.ad.core.base.AdError
import com.oh.ad.core.base.VendorConfig

/**
 * Stands for a vendor whose adapter is not in the app: reports at once that there is none.
 */
class FallbackAdapter(vendor: VendorConfig) : AdAdapter(vendor) {

    override fun startLoad(context: Context, container: ViewGroup?) {
        report(null, AdError(NO_ADAPTER, "no adapter for ${config.vendorName}"))
    }
}
