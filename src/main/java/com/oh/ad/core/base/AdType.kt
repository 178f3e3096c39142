/*
 * Names five ad formats: express, native, interstitial, reward and splash.
 */
package com.oh.ad.core.base

enum class AdType {
    EXPRESS, NATIVE, INTERSTITIAL, REWARD, SPLASH
}
