package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Stand-in for Google Mobile Ads' native ad (see AdLoader). */
class NativeAd(val headline: String?, val callToAction: String?, var icon: Image?) {
    fun destroy() {
        icon = null
    }

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

/** Stand-in for the view that holds a native ad's asset views. */
class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null

    /**
     * Only sets the tag; the real view registers the ad.
     */
    fun setNativeAd(ad: NativeAd) {
        tag = ad
    }
}
