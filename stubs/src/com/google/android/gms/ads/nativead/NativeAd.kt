package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Stand-in for Google Mobile Ads' native ad (see AdLoader). */
class NativeAd(val headline: String?, val callToAction: String?, val icon: Image?) {
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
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
    var nativeAd: NativeAd? = null
        private set

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}
