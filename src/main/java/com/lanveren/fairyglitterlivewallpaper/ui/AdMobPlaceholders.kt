package com.lanveren.fairyglitterlivewallpaper.ui

import android.app.Activity
import android.view.ViewGroup

/**
 * Empty hooks for ad integration; none of them does anything.
 */
object AdMobPlaceholders {
    fun prepareForFutureIntegration(activity: Activity) = Unit

    fun prepareFutureAppOpenAd(activity: Activity) = Unit

    fun showFutureInterstitial(activity: Activity) = Unit

    /**
     * Adds nothing to the container, so callers get no banner child.
     */
    fun attachFutureBanner(container: ViewGroup) = Unit
}
