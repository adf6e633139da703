/*
 * Relays Facebook interstitial callbacks to a CachedInterstitialAd's AdDisplay and to the fetch
 * future. A load completes the future with the cached ad, and an error destroys the SDK ad and
 * completes it with a mapped FetchFailure. After show(), the displayed, click and dismissed
 * callbacks feed the display stream, click stream and close listener.
 */
package lorridex.interstitial

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import lorridex.AdErrorMapper

class InterstitialAdListenerImpl(
    val interstitialAd: CachedInterstitialAd,
    val fetchResult: SettableFuture<DisplayableFetchResult>
) : InterstitialAdListener {

    override fun onAdClicked(ad: Ad) {
        Logger.debug("FacebookCachedInterstitialAd - onClick() triggered")
        interstitialAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * Unlike the banner listener, an error is not sent to the display stream; it only destroys the
     * ad and fails the fetch future.
     */
    override fun onError(ad: Ad, error: AdError) {
        Logger.debug(
            "FacebookCachedInterstitialAd - onError() triggered - " + error.errorCode + " - " + error.errorMessage + "."
        )
        interstitialAd.interstitialAd.destroy()
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    AdErrorMapper.mapError(error),
                    error.errorMessage
                )
            )
        )
    }

    override fun onInterstitialDismissed(ad: Ad) {
        Logger.debug("FacebookCachedInterstitialAd - onClose() triggered")

        // The SDK ad is destroyed before close is signalled, so a dismissed interstitial cannot be
        // shown again.
        interstitialAd.interstitialAd.destroy()
        interstitialAd.adDisplay.closeListener.set(true)
    }

    override fun onAdLoaded(ad: Ad) {
        Logger.debug("FacebookCachedInterstitialAd - onLoad() triggered")
        fetchResult.set(
            DisplayableFetchResult(interstitialAd)
        )
    }

    override fun onInterstitialDisplayed(ad: Ad) {
        Logger.debug("FacebookCachedInterstitialAd - onImpression() triggered")
        // Here the displayed callback, not the logging impression, is the one that reports
        // DisplayResult.SUCCESS.
        interstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }

    /**
     * Left empty so that success is not reported twice for one showing.
     */
    override fun onLoggingImpression(ad: Ad) {}
}
