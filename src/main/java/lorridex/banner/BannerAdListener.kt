/*
 * Relays Facebook ads SDK banner callbacks into the cached banner's shared AdDisplay and into the
 * fetch future the listener was created with. A load completes the future with the cached banner
 * itself. An error reports a display error, destroys the AdView and completes the future with a
 * failure. Clicks and impressions go to the click and display streams of the same AdDisplay that
 * show() returns.
 */
package lorridex.banner

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import lorridex.AdErrorMapper

class BannerAdListener(val bannerAd: CachedBannerAd, val fetchResult: SettableFuture<DisplayableFetchResult>) :
    AdListener {

    override fun onAdClicked(ad: Ad) {
        Logger.debug("FacebookCachedBannerAd - onClick() triggered")
        bannerAd.adDisplay.clickEventStream.sendEvent(true)
    }

    /**
     * The error is pushed to the display stream and to the fetch future, so whichever side is
     * waiting on this ad sees it. The SDK error is converted by AdErrorMapper for both.
     */
    override fun onError(ad: Ad, adError: AdError) {
        Logger.debug(
            "FacebookCachedBannerAd - onError() triggered - " + adError.errorCode + " - " + adError.errorMessage + "."
        )

        val displayError = DisplayResult.Error(
            DisplayResult.ErrorType.INTERNAL_ERROR,
            adError.errorMessage,
            AdErrorMapper.mapError(adError)
        )
        bannerAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayError))
        // The AdView is destroyed before the future is completed, so whoever receives the failure
        // gets an already released view.
        bannerAd.bannerAd.destroy()
        fetchResult.set(
            DisplayableFetchResult(
                FetchFailure(
                    AdErrorMapper.mapError(adError),
                    adError.errorMessage
                )
            )
        )
    }

    override fun onAdLoaded(ad: Ad) {
        Logger.debug("FacebookCachedBannerAd - onLoad() triggered")
        // Success hands back the CachedBannerAd, so later show() calls reuse the same adDisplay
        // this listener writes to.
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("FacebookCachedBannerAd - onImpression() triggered")
        // The impression callback, not show(), is what reports DisplayResult.SUCCESS for a banner.
        bannerAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
    }
}
