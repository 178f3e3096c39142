package com.oh.ad.core.base

/**
 * A loaded ad, with the vendor config it was loaded for.
 */
class AdObject(val vendorConfig: VendorConfig)
