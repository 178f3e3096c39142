package com.oh.ad.core.interstitialad

/**
 * Shows loaded interstitial ads; only its type is referred to in this app.
 */
interface InterstitialAdController
