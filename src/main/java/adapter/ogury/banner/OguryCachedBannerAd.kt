/*
 * Wraps an Ogury banner view as a cached ad that the mediation layer can show. The view is built
 * once, on first access, and then reused. Each show call wraps it in a new BannerAdDisplay and
 * sends that through the display event stream.
 */
package adapter.ogury.banner

import adapter.ogury.cache.CachedAdBase
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.mediation.request.MediationRequest
import com.ogury.ed.OguryBannerAdView

class OguryCachedBannerAd(
    adUnitId: String,
    contextReference: ContextReference,
    adDisplay: AdDisplay
) : CachedAdBase(adUnitId, contextReference, adDisplay) {

    private val adView: OguryBannerAdView by lazy {
        // The banner view is created with the application context
        OguryBannerAdView(contextReference.app)
    }

    override fun show(request: MediationRequest?): AdDisplay {
        val bannerDisplay = BannerAdDisplay(getAdView())
        adDisplay.displayEventStream.sendEvent(DisplayResult(bannerDisplay))

        return adDisplay
    }

    /**
     * Availability is not tracked here, so the ad always reports itself as ready.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    fun getAdView() = adView
}
