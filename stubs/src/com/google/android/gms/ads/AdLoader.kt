package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Stand-in for Google Mobile Ads, which is not served here: each loadAd answers with one plain ad,
 * on the main thread.
 */
class AdLoader private constructor(private val listener: NativeAd.OnNativeAdLoadedListener?) {
    /**
     * Unlike Google Mobile Ads, which fetches an ad online, this stub ignores the request and
     * posts a fixed ad.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            listener?.onNativeAdLoaded(NativeAd("Sponsored radio", "Open", NativeAd.Image(ColorDrawable(Color.rgb(76, 175, 80)))))
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: NativeAd.OnNativeAdLoadedListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { this.listener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(listener)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
