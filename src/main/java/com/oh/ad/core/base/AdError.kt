/*
 * Ad load error: a numeric code and message, printed as AdError(code, message).
 */
package com.oh.ad.core.base

class AdError(val code: Int, val message: String) {
    override fun toString(): String = "AdError($code, $message)"
}
