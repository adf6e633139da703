/*
 * Wraps a Facebook InterstitialAd as a cached ad. Availability and show() both depend on the SDK's
 * isAdLoaded flag. show() returns the shared AdDisplay, whose events are filled in later by
 * InterstitialAdListenerImpl.
 */
package lorridex.interstitial

import com.facebook.ads.InterstitialAd
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest
import lorridex.CachedAd2

class CachedInterstitialAd @JvmOverloads constructor(
    val interstitialAd: InterstitialAd,
    val adDisplay: AdDisplay = AdDisplay.newBuilder().build()
) : CachedAd2() {

    override fun isAvailable() = interstitialAd.isAdLoaded

    override fun show(mediationRequest: MediationRequest): AdDisplay {
        Logger.debug("FacebookCachedInterstitialAd - show() called")

        //Don't accept show calls on non-loaded ads
        if (!interstitialAd.isAdLoaded) {
            // Not-ready is reported through the stream, and the same AdDisplay is still returned,
            // so callers always get a handle.
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        } else {
            // Success, click and close events come back asynchronously through the listener, not
            // from this call.
            interstitialAd.show()
        }

        return adDisplay
    }
}
