/*
 * Wraps a banner AdView as a cached ad. show() does not present anything itself: it passes the
 * view, wrapped in BannerDisplay, to the display stream for the caller to attach.
 */
package lorridex.banner

import com.facebook.ads.AdView
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import lorridex.CachedAd2

class CachedBannerAd @JvmOverloads constructor(
    val bannerAd: AdView,
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : CachedAd2() {

    /**
     * Always returns true, whatever state the AdView is in.
     */
    override fun isAvailable() = true

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("FacebookCachedBannerAd - onShow() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult(BannerDisplay(bannerAd)))
        return adDisplay
    }
}
