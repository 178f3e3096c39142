/*
 * Mutable per-vendor settings whose defaults hold until set: pixel and dp sizes, flags for which
 * native parts to show, a loadTimeout of 3000, an expiredTimeSecond of 1800, daily, hourly and
 * interval counts starting at 0, and a requestRatio of 1.
 */
package com.oh.ad.core.base

/**
 * One vendor of a placement, as parsed from the placement's aditems_info.
 */
class VendorConfig(val vendorName: String, val placementId: String) {
    var placement = ""
    var renderType = "express"
    var enabled = true
    var arkLocationType = ""
    var widthPx = 0
    var heightPx = 0
    var splashWidth = 0
    var widthDp = 0f
    var heightDp = 0f
    var clickableAll = false
    var title = true
    var body = true
    var icon = true
    var image = true
    var callToAction = true
    var loadTimeout = 3000
    var expiredTimeSecond = 1800
    var countDaily = 0
    var countHourly = 0
    var intervalSecond = 0
    var requestRatio = 1f

    companion object {
        /** Parsed vendors by "<placement>_<vendor>". */
        var cache: HashMap<String, VendorConfig>? = HashMap()
    }
}
